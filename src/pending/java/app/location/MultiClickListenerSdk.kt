/*
 * Dispatches a view click on kind. Kinds 4 and 5 hand owner, payload and the view to static
 * handlers on j8_2 and x_2. Every other kind runs the purchase button of StartLikeProActivity,
 * which either calls l() or records the offer and launches a purchase job in the activity's
 * lifecycle scope.
 */
package app.location

// SDK click branches that R8 merged into MultiClickListener (Yandex Mobile Ads debug panel, the
// premium helper's StartLikeProActivity purchase button), taken out of the app's class. Nothing in
// the app builds them: they stay out of the build (see README).

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.yandex.mobile.ads.impl.eu
import com.yandex.mobile.ads.impl.j8_2
import com.yandex.mobile.ads.impl.x_2
import com.zipoapps.premiumhelper.d_2
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import com.zipoapps.premiumhelper.ui.startlikepro.`StartLikeProActivity$a`
import coroutines.CoroutineBuilders
import app.locator.SettingsFragment
import scopes.LifecycleScopes
import app.profile.UserUtils

/**
 * owner and payload are typed Any, and each branch casts them, so their real types must match kind
 * or the click throws ClassCastException.
 */
class MultiClickListenerSdk(
    val kind: Int,
    val owner: Any,
    val payload: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {

        when (kind) {
            // The view is passed along so the static handler gets the clicked view.
            4 -> j8_2.b(owner as j8_2, payload as eu.a_2, view)
            5 -> x_2.b(owner as x_2, payload as eu.c_2, view)
            else -> {
                // Any kind other than 4 or 5, such as 0, lands here and expects a
                // StartLikeProActivity and a d_2.
                val activity = owner as StartLikeProActivity
                val premiumHelper = payload as d_2
                // The offer is read when the click happens, not when the listener is built, so the
                // current selection is used.
                val offer = activity.c_5
                // Without a selected offer the click does nothing.
                if (offer != null) {
                    // In debug mode an offer without a product id skips the purchase flow
                    if (premiumHelper.i.b.isDebugMode() && offer.productId().length == 0) {
                        activity.l()
                    } else {
                        // The "onboarding" source and the product id are recorded before the job
                        // is launched, so the record exists even if the purchase never finishes.
                        premiumHelper.j.m("onboarding", offer.productId())
                        // Runs in the activity's lifecycle scope.
                        CoroutineBuilders.launch(
                            LifecycleScopes.lifecycleScope(activity),
                            null,
                            null,
                            `StartLikeProActivity$a`(premiumHelper, activity, offer, null),
                            3
                        )
                    }
                }
            }

        }
    }
}
