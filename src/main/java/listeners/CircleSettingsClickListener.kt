/*
 * Dispatches a click by the index the listener was built with, so each view gets its own instance,
 * and any index outside 0 to 3 does nothing. Index 0 resets the sharing switch to the stored flag
 * and then leaves the decision to showShareDialog. The other indexes open the invite or
 * member-removal screens, or end the screen through saveAndFinish.
 */
package listeners

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CircleSettingsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.DeleteCircleMemberActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InviteCodeActivity
import com.rm.rmswitch.RMSwitch

/**
 * Clicks of the circle settings screen: 0 the location-sharing switch (asks before changing),
 * 1 add a member (the invite code), 2 remove a member, 3 back.
 */
class CircleSettingsClickListener(private val index: Int, private val activity: CircleSettingsActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                // The switch flips itself on a tap: it keeps showing the stored state until the
                // dialog's answer changes it.
                val sharing = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("location_share_flag", false)
                // When no location_share_flag is stored, the default false applies and the switch
                // shows off.
                activity.findViewById<RMSwitch>(R.id.checkbox_stop).isChecked = sharing
                activity.showShareDialog(sharing)
            }
            1 -> activity.startActivity(Intent(activity, InviteCodeActivity::class.java))
            2 -> activity.startActivity(Intent(activity, DeleteCircleMemberActivity::class.java))
            3 -> activity.saveAndFinish()
        }
    }
}
