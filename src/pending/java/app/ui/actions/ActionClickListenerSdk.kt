/*
 * Only kind 0 does anything: it launches ContactSupportActivity.c with the email and type as a
 * coroutine in the activity's lifecycle scope. For any other kind onClick returns without effect.
 */
package app.ui.actions

// The click branch that R8 merged into app.ui.actions.ActionClickListener: the premium helper's
// contact-support screen (kind 0, with a String payload and a nullable String extra). Taken out of
// the app's class; nothing in the app builds it: it stays out of the build (see README).

import android.view.View
import com.zipoapps.premiumhelper.ui.support.ContactSupportActivity

import coroutines.CoroutineBuilders

import support.LifecycleScopes

class ActionClickListenerSdk(@JvmField val host: Any?, @JvmField val payload: Any?, @JvmField val extra: Any?, @JvmField val kind: Int) {

    fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val activity = host as ContactSupportActivity
                // The cast is to a non-null String, so a null payload throws here; extra may be
                // null.
                val email: String = payload as String
                val type: String? = extra as String?
                CoroutineBuilders.launch(
                    LifecycleScopes.scopeOf(activity), null, null,
                    ContactSupportActivity.c(activity, email, type, null), 3
                )
            }
        }
    }
}
