/*
 * Handles a click by choosing a branch from the action number and casting host to the type that
 * branch expects. Action 5 closes a dialog, 6 starts the rate flow and then closes its sheet, and
 * every other value calls l() on the activity.
 */
package app.guest

// Click branches that R8 merged into ActivityClickListener: the premium helper's rate bar dialog
// (5), its rate sheet's positive answer (6) and its start-like-pro screen (every action outside 0
// to 6). Taken out of the app's class; nothing in the app builds them: they stay out of the build
// (see README).

import android.view.View
import app.coroutines.CoroutineBuilders
import app.lifecycle.LifecycleScopes
import app.rate.RateSourceTask
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity

/**
 * host must match the action, or the cast inside onClick throws ClassCastException when the click
 * arrives.
 */
class ActivityClickListenerSdk(val host: Any, val action: Int) {
    fun onClick(view: View) {
        when (action) {
            // The dialog is dismissed even if its host state has already been saved, with no other
            // work done.
            5 -> {
                (host as RateBarDialog).dismissAllowingStateLoss()
            }
            6 -> {
                // Positive rating: start the rate flow, report the choice and close.
                val self = host as com.zipoapps.premiumhelper.ui.rate.e_2
                // True only when the argument equals "relaunch"; missing arguments or key give
                // false.
                val fromRelaunch = self.arguments?.getString("arg_rate_source", null) == "relaunch"
                // requireActivity throws if the sheet is not attached to an activity, and it does
                // so before anything is launched or recorded.
                val activity = self.requireActivity()
                // The task is tied to the activity's lifecycle scope, while the dialog itself is
                // dismissed just below.
                CoroutineBuilders.launch(
                    LifecycleScopes.getLifecycleScope(activity),
                    null,
                    null,
                    RateSourceTask(fromRelaunch, activity, null),
                    3
                )
                // The string "positive" goes to h.n and then "Rate_us_positive" to j.q, both on
                // the instance a_2.a() returns. The two calls fetch it separately.
                com.zipoapps.premiumhelper.d_2.a_2.a().h.n("positive")
                com.zipoapps.premiumhelper.d_2.a_2.a().j.q("Rate_us_positive")
                // d is set before the dismissal starts, so it is already true when dismissal runs.
                self.d = true
                // This dismiss does not throw if the host state was already saved.
                self.dismissAllowingStateLoss()
            }
            else -> {
                // Every action outside 0 to 6 lands here.
                val self = host as StartLikeProActivity
                // No view data is used on this path; the click only triggers l() on the activity.
                self.l()
            }
        }
    }
}
