package app.ui

import app.events.Subscription

/**
 * Handle that detaches [observer] from [logState] when closed.
 */
class ObserverSubscription(
    val logState: ErrorLogState,
    /** The registered observer. */
    val observer: (LogState) -> Unit,
) : Subscription {
    /**
     * Removing an observer that is already gone does nothing, so repeated close calls have no
     * further effect.
     */
    override fun close() {
        logState.observers.remove(observer)
    }
}
