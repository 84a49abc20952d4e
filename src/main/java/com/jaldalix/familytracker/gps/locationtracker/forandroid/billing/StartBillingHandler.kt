/*
 * Answers the billing library's callbacks for the start screen. Only a completed purchase does
 * anything: it writes true under the is_premium string key through FlagStore, which commits at
 * once. Restored history, errors and initialisation are ignored.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.billing

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.StartActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore

/** The start screen's billing answers: a purchase makes the user premium (as the home screen's). */
class StartBillingHandler(private val activity: StartActivity) : BillingProcessor.IBillingHandler {
    /**
     * Any productId counts, and details are not read.
     */
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        FlagStore(activity).putBoolean(activity.getString(R.string.is_premium), true)
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onBillingInitialized() {}
}
