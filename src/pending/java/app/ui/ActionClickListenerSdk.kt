/*
 * A click from any of several screens lands in onClick, which picks a branch by the type fixed at
 * construction and casts target to the one class that branch handles. The rate-dialog and relaunch
 * branches launch tasks in the activity's lifecycle scope, so that work continues after the click
 * returns. The other branches call straight into the target and return.
 */
package app.ui

// Click branches that R8 merged into ActionClickListener: type 0 (an ActionCallback's action, not
// an app class; no app caller passes 0), a Material text-field delegate (8), Vungle (9), the
// Yandex ads debug panel (10) and the premium helper's rate dialog, rate sheet, relaunch and
// start-like-pro screens (12, 13, 14, other types). Taken out of the app's class; nothing in the
// app builds them: they stay out of the build (see README).

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.billing.Offer
import app.coroutines.CoroutineBuilders
import app.lifecycle.LifecycleUtils
import app.rate.RateSourceTask
import app.relaunch.FamilyRelaunchTask
import com.vungle.ads.L
import com.yandex.mobile.ads.features.debugpanel.ui.IntegrationInspectorActivity
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog
import com.zipoapps.premiumhelper.ui.rate.e_2
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity

/**
 * Nothing checks that target matches type when the listener is built, so a mismatched pair fails
 * only at the first click, with ClassCastException from that branch's cast.
 */
class ActionClickListenerSdk(
    val target: Any,

    val type: Int
) {

    fun onClick(v: View) {
        when (type) {
            0 -> {
                // action is read from the callback on every click rather than captured when this
                // listener is built.
                val callback = target as ActionCallback
                callback.action.invoke()
            }

            8 -> {
                val listener =
                    target as com.google.android.material.textfield.h
                listener.u()
            }

            9 -> {
                L.e(target as L, v)
            }

            10 -> {
                val activity = target as IntegrationInspectorActivity
                IntegrationInspectorActivity.d(activity, v)
            }

            12 -> {
                val dialog = target as RateBarDialog
                // requireActivity throws IllegalStateException when the dialog is not attached, so
                // a click after detachment fails here before anything is launched or recorded.
                val activity: FragmentActivity = dialog.requireActivity()
                // Stays false when the dialog has no arguments or the key is absent.
                var rateSource = false
                val args: Bundle? = dialog.getArguments()
                if (args != null) {
                    rateSource = args.getBoolean("rate_source", false)
                }

                // The work runs in the host activity's scope, not the dialog's, because the dialog
                // is dismissed at the end of this branch.
                CoroutineBuilders.launch(
                    LifecycleUtils.lifecycleScope(activity),
                    block = RateSourceTask(rateSource, activity, null)
                )
                d_2.a_2.a().h.n("positive")
                dialog.c(5, "rate")
                d_2.a_2.a().j.q("Rate_us_positive")
                // d is set before the dismiss call, so code that runs during dismissal already
                // sees it as true.
                dialog.d = true
                // dismissAllowingStateLoss avoids IllegalStateException if the activity has
                // already saved its state.
                dialog.dismissAllowingStateLoss()
            }

            13 -> {
                val listener = target as e_2
                // Allows state loss for the same reason as the rate dialog above.
                listener.dismissAllowingStateLoss()
            }

            14 -> {
                val activity = target as RelaunchPremiumActivity
                // k is read once into a local so the null check and the later offer.source() call
                // use the same value.
                val offer: Offer? = activity.k
                // Without an offer the click is ignored: nothing is recorded and no task starts.
                if (offer != null) {
                    // The offer's source is passed to activity.j.j.m together with l before the
                    // relaunch task is launched.
                    activity.j.j.m(activity.l, offer.source())
                    CoroutineBuilders.launch(
                        LifecycleUtils.lifecycleScope(activity),
                        block = FamilyRelaunchTask(activity, null)
                    )
                }
            }

            else -> {
                // Reached for every type not listed above, including negative values.
                val activity = target as StartLikeProActivity
                activity.l()
            }
        }
    }
}
