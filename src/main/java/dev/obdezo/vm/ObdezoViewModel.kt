package dev.obdezo.vm

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * The unified base for shared ViewModels.
 *
 * Cancellation rides the scope's own [SupervisorJob], and [onCleared] runs
 * when the composition-scoped lifecycle drops the instance.
 */
public abstract class ObdezoViewModel {
    /**
     * One failing child coroutine does not cancel its siblings.
     */
    private val supervisor: Job = SupervisorJob()

    /**
     * Coroutine scope for ViewModel-owned work, running on `Dispatchers.Main`.
     * Cancelled when this instance is cleared.
     */
    public val viewModelScope: CoroutineScope = CoroutineScope(supervisor + Dispatchers.Main)

    /** Called when this instance is cleared; cancels [viewModelScope]. */
    protected open fun onCleared() {
        // Overrides that skip super leave viewModelScope running.
        supervisor.cancel()
    }

    /**
     * Required so the public inline obdezoViewModel can call this internal function.
     */
    @PublishedApi
    internal fun clearInternal() {
        onCleared()
    }
}
