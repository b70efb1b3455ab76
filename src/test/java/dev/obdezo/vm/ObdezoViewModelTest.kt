/*
 * Drives obdezoViewModel through a bare Compose composition and checks three things: the same key
 * reuses one instance, a key change or dispose cancels the old instance's scope, and
 * viewModelScope outlives a failing child while running work on the Swing event thread.
 */
package dev.obdezo.vm

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composition
import androidx.compose.runtime.Recomposer
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import javax.swing.SwingUtilities

private class TestViewModel : ObdezoViewModel()

/** The host's part that Compose UI would play: emits no nodes. */
private object NoNodes : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}
    override fun insertBottomUp(index: Int, instance: Unit) {}
    override fun remove(index: Int, count: Int) {}
    override fun move(from: Int, to: Int, count: Int) {}
    override fun onClear() {}
}

class ObdezoViewModelTest {
    @Test
    fun keepsOnePerKeyAndClearsOnChangeAndDispose() = runBlocking {
        val recomposer = Recomposer(coroutineContext)
        val composition = Composition(NoNodes, recomposer)
        val seen = mutableListOf<TestViewModel>()
        // Each setContent recomposes with the next key: the repeated "a" must return the first
        // instance, and switching to "b" must cancel the "a" instance's scope.
        for (key in listOf("a", "a", "b")) composition.setContent { seen += obdezoViewModel(key) { TestViewModel() } }
        assertSame(seen[0], seen[1])
        assertNotSame(seen[1], seen[2])
        assertFalse(seen[0].viewModelScope.isActive)
        assertTrue(seen[2].viewModelScope.isActive)
        composition.dispose()
        assertFalse(seen[2].viewModelScope.isActive)
        // The recomposer's job is a child of runBlocking's context, so the test cannot return
        // until it is cancelled.
        recomposer.cancel()
    }

    @Test
    fun failingChildLeavesScopeAndSiblingOnMain() = runBlocking {
        val scope = TestViewModel().viewModelScope
        // join waits for the failure without rethrowing it, so the next assertion sees only the
        // scope's state.
        scope.async { error("fails") }.join()
        assertTrue(scope.isActive)
        assertTrue(scope.async { SwingUtilities.isEventDispatchThread() }.await())
    }
}
