package app.ui.actions

import android.app.Dialog
import android.view.View

import app.locator.BeLocatedFragment
import app.locator.DeleteUserCoroutine

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The BeLocated delete confirmation: host is the Dialog, payload the BeLocatedFragment and extra
 * the FLUser. A mismatched argument throws ClassCastException only when clicked.
 */
class ActionClickListener(@JvmField val host: Any?, @JvmField val payload: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            else -> {
                val deleteConfirmationDialog: Dialog = host as Dialog
                val fragment: BeLocatedFragment = payload as BeLocatedFragment
                val flUser: FLUser = extra as FLUser
                // The dialog closes and the overlay shows on the click thread before the delete
                // job is launched, so the overlay is visible while DeleteUserCoroutine runs.
                deleteConfirmationDialog.dismiss()
                fragment.showOverlay()
                CoroutineScope(Dispatchers.IO).launch(block = DeleteUserCoroutine(fragment, flUser, null))
            }
        }
    }
}
