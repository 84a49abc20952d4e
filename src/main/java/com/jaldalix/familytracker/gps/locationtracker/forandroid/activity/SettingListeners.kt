package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import kotlinx.android.synthetic.main.activity_setting.checkbox_stop
import kotlinx.android.synthetic.main.activity_setting.constraintLayout_pro

/**
 * The settings menu: 0 circle settings, 1 account (profile settings), 2 privacy policy, 3 back,
 * 4 the location-sharing switch (asks before changing), 5 share the app, 6 remove ads (purchase).
 */
class MenuClickListener(private val index: Int, private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.startActivity(Intent(activity, CircleSettingsActivity::class.java))
            1 -> activity.startActivity(Intent(activity, ProfileSettingActivity::class.java))
            2 -> LocationShareHelper.openUrl(activity, activity.getString(R.string.policy_link))
            3 -> activity.onBackPressed()
            4 -> {
                // The switch flips itself on a tap: it keeps showing the stored state until the
                // dialog's answer changes it.
                val sharing = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("location_share_flag", false)
                activity.checkbox_stop.isChecked = sharing
                activity.showLocationSharingDialog(sharing)
            }
            5 -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                    .putExtra(
                        Intent.EXTRA_TEXT,
                        activity.getString(R.string.share_text) + "http://play.google.com/store/apps/details?id=" + activity.packageName
                    )
                    .setType("text/plain")
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)))
            }
            6 -> activity.billingProcessor?.purchase(activity, PRODUCT_REMOVE_ADS)
        }
    }

    companion object {
        /** The one product: the same the home screen sells. */
        const val PRODUCT_REMOVE_ADS = "remove_ads_forever"
    }
}

/** Rate: the app's store page (the web page where no store app is installed). */
class RateClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
            )
        }
    }
}

/** The billing answers of the settings screen: a purchase makes the user premium (no upgrade row). */
class PaymentListener(private val activity: SettingActivity) : BillingProcessor.IBillingHandler {
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        FlagStore(activity).putBoolean(activity.getString(R.string.is_premium), true)
        activity.constraintLayout_pro.visibility = View.GONE
    }

    override fun onPurchaseHistoryRestored() {}

    override fun onBillingError(errorCode: Int, error: Throwable?) {}

    override fun onBillingInitialized() {}
}

/**
 * Logout (or, for a guest, sign in): a guest goes to the sign-in screen; a signed-in user, after
 * a confirmation, is signed out (Facebook and Firebase), the onboarding and circle prefs are reset,
 * location sharing stops and the app starts over at StartActivity.
 */
class LogoutClickListener @JvmOverloads constructor(
    private val activity: BaseActivity,
    private val dialogHelper: DialogHelper = DialogHelper(activity)
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("guest_login", false)) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        dialogHelper.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin)
        val dialog = dialogHelper.dialog
        dialog?.findViewById<TextView>(R.id.textView10)?.text = activity.getString(R.string.logout)
        dialog?.findViewById<TextView>(R.id.textView11)?.text = activity.getString(R.string.logout_alert)
        dialog?.findViewById<TextView>(R.id.btn_no)?.text = activity.getString(R.string.cancel)
        dialog?.findViewById<TextView>(R.id.btn_no)?.setOnClickListener { dialogHelper.dismiss() }
        dialog?.findViewById<TextView>(R.id.btn_yes)?.text = activity.getString(R.string.logout)
        dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
            dialogHelper.dismiss()
            signOut()
        }
        dialogHelper.show()
    }

    private fun signOut() {
        LoginManager.getInstance().logOut()
        FirebaseAuth.getInstance().signOut()
        val flags = FlagStore(activity)
        flags.putBoolean("permission_activity_flag", false)
        flags.putBoolean("profile_activity_flag", false)
        flags.putBoolean("login_flag", false)
        flags.putBoolean("start_flag", false)
        flags.putBoolean("location_share_flag", false)
        flags.putString("current_circle", "")
        flags.putString("current_circle_code", "")
        flags.putString("current_circle_name", "")
        LocationShareHelper.onDisable?.invoke()
        activity.startActivity(
            Intent(activity, StartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        activity.finishAffinity()
    }
}
