/*
 * Opens InviteCodeActivity from the map screen's add-member button.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.view.View

/** Adding a member means sharing the circle's invite code. */
class AddNewMemberClickListener(private val activity: MapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // MapActivity stays on the back stack, so back returns to the map.
        activity.startActivity(Intent(activity, InviteCodeActivity::class.java))
    }
}
