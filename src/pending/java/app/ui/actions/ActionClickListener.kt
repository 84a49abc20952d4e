package app.ui.actions

import android.app.Dialog
import android.view.View

import app.locator.BeLocatedFragment
import app.locator.DeleteUserCoroutine

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.zipoapps.premiumhelper.ui.support.ContactSupportActivity

import coroutines.CoroutineBuilders
import coroutines.CoroutineScopeFactory
import coroutines.DispatcherProvider

import support.LifecycleScopes

/**
 * kind selects the casts: 0 expects the support activity, a non-null String payload and a nullable
 * String extra; any other value expects a Dialog, a BeLocatedFragment and an FLUser. A mismatched
 * argument throws ClassCastException only when clicked.
 */
class ActionClickListener(@JvmField val host: Any?, @JvmField val payload: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val activity = host as ContactSupportActivity
                val email: String = payload as String
                val type: String? = extra as String?
                CoroutineBuilders.launch(
                    LifecycleScopes.scopeOf(activity), null, null,
                    ContactSupportActivity.c(activity, email, type, null), 3
                )
            }
            else -> {
                val deleteConfirmationDialog: Dialog = host as Dialog
                val properties: BeLocatedFragment = payload as BeLocatedFragment
                val flUser: FLUser = extra as FLUser
                // The dialog closes and the overlay shows on the click thread before the delete
                // job is launched, so the overlay is visible while DeleteUserCoroutine runs.
                deleteConfirmationDialog.dismiss()
                properties.showOverlay()
                CoroutineBuilders.launch(
                    CoroutineScopeFactory.create(DispatcherProvider.background), null, null,
                    DeleteUserCoroutine(properties, flUser, null), 3
                )
            }
        }
    }
}
