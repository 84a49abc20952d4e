package app.locator

import android.app.Dialog
import android.view.View
import app.locator.DeleteUserCoroutine
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The remove dialog's confirm button: on the locator list it deletes [locatorUser]; on the member
 * screen it stops the sharing with the selected user, unless the entry is my own.
 */
class DeleteConfirmClickListener private constructor(
    private val dialog: Dialog,
    private val locatorFragment: LocatorFragment?,
    private val locatorUser: FLUser?,
    private val userIndex: Int,
    private val isCurrentUser: Boolean,
    private val userLocationFragment: UserLocationFragment?
) : View.OnClickListener {

    constructor(dialog: Dialog, fragment: LocatorFragment, user: FLUser, userIndex: Int) : this(dialog, fragment, user, userIndex, false, null)

    constructor(dialog: Dialog, isCurrentUser: Boolean, fragment: UserLocationFragment) : this(dialog, null, null, -1, isCurrentUser, fragment)

    override fun onClick(v: View?) {
        val fragment = locatorFragment ?: return disconnect(userLocationFragment!!)
        val user = locatorUser!!
        // The dialog closes and the overlay is shown before the deletion coroutine is launched.
        // The user index travels with the user.
        dialog.dismiss()
        fragment.mainActivity.overlayView?.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch(block = DeleteUserCoroutine(fragment, user, userIndex))
    }

    private fun disconnect(fragment: UserLocationFragment) {
        dialog.dismiss()
        // Removing the selected user is the only confirmation the member screen asks for.
        if (!isCurrentUser) fragment.disconnectSelectedUser()
    }
}
