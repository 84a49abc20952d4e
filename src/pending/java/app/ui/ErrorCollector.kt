package app.ui

/**
 * Number of most recent entries listed in each section (errors / warnings) of the log text.
 */
internal const val MAX_LOG_ENTRIES = 25

/**
 * Collector that aggregates errors pushed by the application and notifies observers
 * with the combined error list and the warnings.
 *
 *  - `combined` is rebuilt as `sourceErrors + errors` before observers are notified.
 *  - Observers are only notified when at least one is registered.
 *
 * Not synchronised.
 */
class ErrorLogCollector {
    /** Observers called with (errors, warnings) after every change. */
    val observers = LinkedHashSet<(List<Throwable>, List<Throwable>) -> Unit>()

    /** Errors added through [addError]. Newest appended at tail. */
    val errors = ArrayList<Throwable>()

    /** Errors placed before [errors] in the combined list. */
    var sourceErrors: List<Throwable> = R7.s_2.c

    /** Warnings passed to observers. */
    val warnings = ArrayList<Throwable>()

    /** Cached view of `sourceErrors + errors`. */
    val combined = ArrayList<Throwable>()

    /** True while `combined` reflects the current lists. */
    var combinedUpToDate = true

    /**
     * Each added error notifies at once, and the combined list is rebuilt only when someone
     * observes.
     */
    fun addError(error: Throwable) {
        errors.add(error)
        notifyChanged()
    }

    /**
     * Marked dirty before the observer check, so a change made with no observers is still picked
     * up by a later rebuild. Every observer receives the same combined instance, which is cleared
     * and refilled in place on the next rebuild.
     */
    fun notifyChanged() {
        combinedUpToDate = false
        if (observers.isEmpty()) return
        rebuildCombinedIfDirty()
        for (observer in observers) {
            observer(combined, warnings)
        }
    }

    /**
     * The order is sourceErrors first, then errors from oldest to newest.
     */
    fun rebuildCombinedIfDirty() {
        if (combinedUpToDate) return
        combined.clear()
        combined.addAll(sourceErrors)
        combined.addAll(errors)
        combinedUpToDate = true
    }
}
