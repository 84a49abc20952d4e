/*
 * Builds the WorkManager log tag for constraint tracking with the library's prefix helper.
 */
package app.work

import androidx.work.Logger

object WorkConstraintsLog {
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
}
