@file:JvmName("ObdezoViewModelKt")

package dev.obdezo.vm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember

/**
 * Returns a [ObdezoViewModel] scoped to the **composition**: it lives as long as this call site
 * is in composition, and is cleared when it leaves. A new instance is created when [key] or the
 * ViewModel type changes.
 */
@Composable
public inline fun <reified VM : ObdezoViewModel> obdezoViewModel(
    key: Any? = null,
    noinline factory: () -> VM,
): VM {
    val vm = remember(VM::class, key) { factory() }
    // Keyed on vm, so when a changed key or type yields a new instance, the old one is cleared.
    DisposableEffect(vm) {
        onDispose { vm.clearInternal() }
    }
    return vm
}
