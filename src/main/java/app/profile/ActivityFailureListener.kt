/*
 * Turns a failed Play services task into feedback for the user. onFailure ignores the exception
 * and starts a coroutine on the main dispatcher. That coroutine runs showFailureMessage, which
 * shows a short toast and then reports false to the callback.
 */
package app.profile

import android.widget.Toast
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.tasks.OnFailureListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ActivityFailureListener constructor(val activity: FragmentActivity, val callback: (Boolean?) -> Unit?) :
    OnFailureListener {
    override fun onFailure(exception: Exception) {
        // Launching on Dispatchers.Main keeps the toast and the callback on the main thread,
        // whatever thread calls onFailure.
        CoroutineScope(Dispatchers.Main).launch {
            showFailureMessage(activity, callback)
        }
    }
}

/** Tells the user that the profile could not be saved, then reports false to [callback]. */
internal fun showFailureMessage(activity: FragmentActivity, callback: (Boolean?) -> Unit?) {
    Toast.makeText(activity, R.string.profile_update_failed, Toast.LENGTH_SHORT).show()
    callback(false)
}
