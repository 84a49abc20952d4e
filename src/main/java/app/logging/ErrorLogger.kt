/*
 * Writes caught errors to Logcat at error level; e and log are other names for logError.
 */
package app.logging

import android.util.Log

/** Logs a caught error as `prefix + message` at error level under [tag]. */
object ErrorLogger {
    @JvmStatic
    fun logError(prefix: String, message: String?, tag: String) {
        // A null message is appended as the text "null".
        Log.e(tag, prefix + message)
    }

    @JvmStatic
    fun e(prefix: String, message: String?, tag: String) = logError(prefix, message, tag)

    @JvmStatic
    fun log(prefix: String, message: String?, tag: String) = logError(prefix, message, tag)
}
