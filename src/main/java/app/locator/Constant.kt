/*
 * Holds values shared by the Settings screen. IS_LOGIN is a getter, so it is read fresh from
 * FirebaseAuth on every access rather than fixed once. isVipPremium checks the purchase state on
 * each call and passes the label settings to the offering.
 */
package app.locator

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.zipoapps.premiumhelper.Premium

/** Values the Settings screen reads: the support address, the sign-in state, the premium gate. */
object Constant {
    /** The address "Contact us" writes to (a placeholder: the real address is not known here). */
    const val QUERY_MAIL = "support@example.com"

    /** True while a Firebase session is signed in. */
    val IS_LOGIN: Boolean
        get() = FirebaseAuth.getInstance().currentUser != null

    /** Runs [onVip] for a premium user; anyone else is shown the premium offer. */
    fun isVipPremium(activity: Activity, onVip: () -> Unit) {
        if (Premium.hasActivePurchase()) onVip() else Premium.showPremiumOffering(activity, "settings")
    }
}
