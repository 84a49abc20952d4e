package app.ui

import app.log.LogSink
import app.model.ConfigModel

/**
 * Holds the latest errors and warnings and the [LogState] derived from them,
 * and notifies [observers] whenever the state changes.
 */
class ErrorLogState(
    val host: LogSink,
) {
    var config: ConfigModel? = null

    /** Observers called with every new [state]. */
    val observers = LinkedHashSet<(LogState) -> Unit>()

    /** Latest error-level entries, replaced on every update. */
    val errors = ArrayList<Throwable>()

    /** Latest warning-level entries, replaced on every update. */
    val warnings = ArrayList<Throwable>()

    /** Replaces [errors] and [warnings] and derives a new [state] from them. */
    val updater: (List<Throwable>, List<Throwable>) -> Unit = { inputErrors, inputWarnings ->
        errors.clear(); errors.addAll(R7.q_2.G(inputErrors))
        warnings.clear(); warnings.addAll(R7.q_2.G(inputWarnings))

        setState(
            state.copy(
                errorCount = errors.size,
                warningCount = warnings.size,
                errorText = "Last $MAX_LOG_ENTRIES errors:\n" +
                    R7.q_2.J(errors, MAX_LOG_ENTRIES)
                        .joinToString("\n", transform = ErrorLineFormatter),
                warningText = "Last $MAX_LOG_ENTRIES warnings:\n" +
                    R7.q_2.J(warnings, MAX_LOG_ENTRIES)
                        .joinToString("\n", transform = WarningLineFormatter),
            )
        )
    }

    /** Immutable view emitted to observers whenever the derived state changes. */
    @JvmField
    var state = LogState()

    /**
     * Observers must not add or remove observers while being called, because the set is iterated
     * directly.
     */
    fun setState(newState: LogState) {
        // Assigned before notifying, so an observer that reads state sees newState.
        state = newState
        // Observers are called in registration order.
        for (observer in observers) observer(newState)
    }
}
