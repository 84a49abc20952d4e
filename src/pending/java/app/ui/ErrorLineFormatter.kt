package app.ui

import app.errors.ThrowableUtils
import app.error.AppException

/**
 * Formats an error as `" - {reason}: {details}"` for [AppException], `" - {details}"` otherwise.
 */
val ErrorLineFormatter: (Throwable) -> String = { e ->
    if (e is AppException) " - " + e.reason + ": " + ThrowableUtils.describe(e)
    else " - " + ThrowableUtils.describe(e)
}
