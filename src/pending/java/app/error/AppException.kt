/*
 * A runtime exception that carries an ErrorReason, plus optional ErrorDetails and a code.
 */
package app.error

import diagnostics.ErrorDetails

class AppException(
    val reason: ErrorReason,
    message: String,
    cause: Throwable? = null,
    val details: ErrorDetails? = null,
    val code: String? = null
) : RuntimeException(message, cause)
