/*
 * Handles the tap that confirms adding a member. It first closes the confirmation dialog. With a
 * network connection, it logs a "user_added" event, shows the fragment's overlay and runs
 * ShareLocationWithCreatorTask on an IO coroutine, with a JoinFamilyCallback as its continuation.
 * Without a connection, it hides the overlay and shows the no-internet dialog.
 */
package app.locator

import android.app.Dialog
import android.view.View
import app.callbacks.JoinFamilyCallback
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AddUserClickListener(
    private val confirmationDialog: Dialog,
    private val fragment: BeLocatedFragment,
    private val user: FLUser
) : View.OnClickListener {
    override fun onClick(v: View) {
        confirmationDialog.dismiss()
        if (UserUtils.isNetworkConnected(fragment.mainActivity)) {
            fragment.context?.let {
                UserUtils.logAnalyticsEvent(
                    it, "user_added"
                )
            }
            fragment.showOverlay()
            // currentUser is read on the click's main thread, before the coroutine starts, and is
            // passed into the task.
            val currentUser = fragment.currentUser
            
            val continuation = JoinFamilyCallback(5, fragment, user)
            
            CoroutineScope(Dispatchers.IO).launch {
                ShareLocationWithCreatorTask(fragment, user, currentUser, continuation).invoke(this)
            }
        } else {
            fragment.hideOverlay()
            UserUtils.showNoInternetDialog(fragment.mainActivity)
        }
    }
}
