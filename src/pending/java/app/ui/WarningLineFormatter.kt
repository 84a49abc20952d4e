package app.ui

import app.errors.ThrowableUtils

/**
 * Formats a warning as a plain ` - {details}` line.
 */
val WarningLineFormatter: (Throwable) -> String = { t ->
    StringBuilder().apply {
        // Same prefix as ErrorLineFormatter, but never adds a reason.
        append(" - ")
        append(ThrowableUtils.describe(t))
    }.toString()
}
