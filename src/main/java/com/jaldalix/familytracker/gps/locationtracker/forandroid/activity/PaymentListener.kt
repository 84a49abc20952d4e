/*
 * Billing handler for the settings screen: only a completed purchase is acted on, storing the
 * premium flag and hiding the pro upgrade layout; history restore, errors and initialisation are
 * ignored.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import kotlinx.android.synthetic.main.activity_setting.constraintLayout_pro

/** The billing answers of the settings screen: a purchase makes the user premium (no upgrade row). */
class PaymentListener(private val activity: SettingActivity) : BillingProcessor.IBillingHandler {
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        // The preference key is the text of the is_premium string resource, not a literal, so any
        // reader must look it up the same way.
        FlagStore(activity).putBoolean(activity.getString(R.string.is_premium), true)
        activity.constraintLayout_pro.visibility = View.GONE
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onBillingInitialized() {}
}
