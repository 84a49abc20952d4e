/*
 * Handles a failed Play Services task in one of two ways, picked by kind. For 0 it logs, hides the
 * guest login screen's loading layout and clears loginPending; for any other kind it calls target
 * with false.
 */
package app.guest

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.google.android.gms.tasks.OnFailureListener
import timber.log.Timber

class TaskFailureHandler(val target: Any, val kind: Int) : OnFailureListener {
    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception) {
        // A target that doesn't match its kind (a GuestLogin for 0, a one-argument function
        // otherwise) makes the cast throw ClassCastException.
        when (kind) {
            0 -> {
                val login = target as GuestLogin
                Timber.tag("fb--").d("Error writing document $e")
                (login.binding.loadingLayout as ConstraintLayout).visibility = View.GONE
                login.loginPending = false
            }
            else -> (target as (Any?) -> Any?)(false)
        }
    }
}
