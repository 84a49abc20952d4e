// Stand-in for the ZipoApps premium helper's facade (its billing needs Google Play): never premium.
package com.zipoapps.premiumhelper

import android.app.Activity
import androidx.fragment.app.FragmentManager

object Premium {
    /** No purchase can be made here, so there is never an active one. */
    @JvmStatic
    fun hasActivePurchase(): Boolean = false

    /** Would open the paywall; no purchase can be offered here, so nothing shows. */
    @JvmStatic
    fun showPremiumOffering(activity: Activity, source: String) {}

    /** Would show the rate dialog, which needs the maker's screens and Google Play; nothing shows. */
    @JvmStatic
    fun showRateDialog(fragmentManager: FragmentManager) {}
}
