// Stand-in for the ZipoApps premium helper's facade (its billing needs Google Play): never premium.
package com.zipoapps.premiumhelper

object Premium {
    /** No purchase can be made here, so there is never an active one. */
    @JvmStatic
    fun hasActivePurchase(): Boolean = false
}
