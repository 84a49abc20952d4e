/*
 * Routes each settings-menu click by the index fixed at construction, one listener per row, and
 * indexes outside 0 to 6 do nothing. Most indexes start another screen or pass the work to a
 * helper. Index 4 first restores the switch to the stored sharing flag and leaves the change to
 * showLocationSharingDialog. Index 6 starts a purchase only when the activity has a billing
 * processor.
 */
package unnamed

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CircleSettingsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.ProfileSettingActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.SettingActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import kotlinx.android.synthetic.main.activity_setting.checkbox_stop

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
                // checkbox_stop here is the activity_setting lookup, so it finds the switch only
                // while that layout is shown.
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
            // With a null billingProcessor, the safe call skips the purchase and the click has no
            // effect.
            6 -> activity.billingProcessor?.purchase(activity, PRODUCT_REMOVE_ADS)
        }
    }

    companion object {
        /** The one product: the same the home screen sells. */
        const val PRODUCT_REMOVE_ADS = "remove_ads_forever"
    }
}
