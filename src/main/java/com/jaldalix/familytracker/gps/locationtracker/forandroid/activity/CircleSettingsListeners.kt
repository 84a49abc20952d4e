package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLCircle
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/** circles/<current_circle> while the circle settings are open: the circle and its name shown. */
class CircleValueListener(private val activity: CircleSettingsActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val circle = snapshot.getValue(FLCircle::class.java) ?: return
        activity.circle = circle
        activity.findViewById<TextView>(R.id.tv_circle_name).text = circle.circle_name
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("circle_settings_activity-").d("circle %s", error.message)
    }
}

/**
 * tv_leave_circle: after a confirmation, removes me from the current circle on both sides
 * (circles/<id>/members/<uid> and users/<uid>/circles/<id>), clears the current_circle prefs and
 * closes the screen.
 */
class LeaveCircleListener(private val activity: CircleSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val helper = activity.logoutDialog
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

/** tv_edit_circle_name: renames the current circle (circles/<id>/circle_name and the prefs). */
class EditCircleNameListener(private val activity: CircleSettingsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val circleId = prefs.getString("current_circle", "") ?: ""
        if (circleId.isEmpty()) return
        val helper = activity.logoutDialog
        helper.create(R.layout.dialog_edit_name, R.style.CustomDialogWithMargin)
        val dialog = helper.dialog
        dialog?.findViewById<TextView>(R.id.textView7)?.text = activity.getString(R.string.edit_circle_name)
        val input = dialog?.findViewById<EditText>(R.id.et_circle_name)
        input?.setText(prefs.getString("current_circle_name", ""))
        dialog?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener { helper.dismiss() }
        dialog?.findViewById<TextView>(R.id.btn_save)?.setOnClickListener {
            val name = input?.text.toString()
            activity.circlesRef.child(circleId).child("circle_name").setValue(name)
            FlagStore(activity).putString("current_circle_name", name)
            activity.findViewById<TextView>(R.id.tv_circle_name).text = name
            helper.dismiss()
        }
        helper.show()
    }
}
