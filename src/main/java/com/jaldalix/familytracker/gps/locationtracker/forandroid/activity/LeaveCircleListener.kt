/*
 * Handles leaving the current circle from the circle settings screen: onClick fills the shared
 * logout dialog layout with leave-circle texts, and only its yes button runs leave(). leave()
 * reads the circle and user ids from the default shared preferences, deletes both membership links
 * in the database, then closes the screen before the circle prefs are blanked.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore

/**
 * tv_leave_circle: after a confirmation, removes me from the current circle on both sides
 * (circles/<id>/members/<uid> and users/<uid>/circles/<id>), clears the current_circle prefs and
 * closes the screen.
 */
class LeaveCircleListener(private val activity: CircleSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val helper = activity.circleDialog
        // The logout dialog layout is reused; every text is overwritten below, so the same views
        // serve as title, message and both buttons.
        helper.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin)
        val dialog = helper.dialog
        dialog?.findViewById<TextView>(R.id.textView10)?.text = activity.getString(R.string.leave_circle)
        dialog?.findViewById<TextView>(R.id.textView11)?.text = activity.getString(R.string.leave_circle_alert)
        dialog?.findViewById<TextView>(R.id.btn_no)?.text = activity.getString(R.string.cancel)
        dialog?.findViewById<TextView>(R.id.btn_no)?.setOnClickListener { helper.dismiss() }
        dialog?.findViewById<TextView>(R.id.btn_yes)?.text = activity.getString(R.string.leave_circle)
        dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
            helper.dismiss()
            leave()
        }
        helper.show()
    }

    private fun leave() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // An empty current_circle skips both database removals, but the screen still closes and
        // the circle prefs are still cleared.
        val circleId = prefs.getString("current_circle", "") ?: ""
        val userId = prefs.getString("user_id", "") ?: ""
        if (circleId.isNotEmpty()) {
            activity.circlesRef.child(circleId).child("members").child(userId).removeValue()
            activity.usersRef.child(userId).child("circles").child(circleId).removeValue()
        }
        // Detaches with the circle id still stored, then forgets the circle.
        activity.saveAndFinish()
        val flags = FlagStore(activity)
        flags.putString("current_circle", "")
        flags.putString("current_circle_code", "")
        flags.putString("current_circle_name", "")
    }
}
