package app.locator

import android.app.Dialog
import android.view.View
import app.locator.DeleteUserCoroutine
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeleteConfirmClickListener(private val dialog: Dialog, private val fragment: LocatorFragment, private val user: FLUser, private val userIndex: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The dialog closes and the overlay is shown before the deletion coroutine is launched.
        // The user index travels with the user.
        dialog.dismiss()
        fragment.mainActivity.overlayView?.visibility = View.VISIBLE
        CoroutineScope(Dispatchers.IO).launch(block = DeleteUserCoroutine(fragment, user, userIndex))
    }
}
