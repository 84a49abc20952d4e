/*
 * Logs the results of the fragments' activity-result launchers and does nothing else.
 */
package app.common

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import timber.log.Timber

/** Result callback of the fragments' activity-result launchers: the result is logged. */
class ActivityResultLogger(private val kind: Int) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // The result's toString, which includes its code and intent, is logged at debug level.
        Timber.d(result.toString())
    }
}
