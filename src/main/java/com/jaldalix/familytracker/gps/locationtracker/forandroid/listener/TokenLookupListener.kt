/*
 * Handles the answer to a tokens/<code> lookup for both join screens. For a known code it only
 * arms the consent dialog's yes button and shows the dialog; join runs when yes is tapped. join
 * starts both membership writes and saves the current-circle prefs. It then reads the circle's
 * name once and moves on whether or not that read succeeds.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.preference.PreferenceManager
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.BaseActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCircleActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCreateActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/**
 * tokens/<code>. A code no circle has is told so; a known one asks for consent (the
 * screen's dialog), then adds me to that circle on both sides (circles/<id>/members/<uid> and
 * users/<uid>/circles/<id>), makes it the current circle (prefs current_circle, _code, _name) and
 * goes on to Home.
 */
class TokenLookupListener(private val activity: BaseActivity, private val dialogHelper: DialogHelper) :
    ValueEventListener {

    /**
     * For the join screen, which owns its own dialog helper.
     */
    constructor(activity: JoinCircleActivity) : this(activity, activity.dialogHelper)

    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing node gives null, and both null and an empty value count as an unknown code.
        val circleId = if (snapshot.exists()) snapshot.getValue(String::class.java) else null
        if (circleId.isNullOrEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.circle_code_not_found), Toast.LENGTH_LONG).show()
            return
        }
        // The snapshot's key is the code that was looked up, already uppercased by the caller.
        val code = snapshot.key.toString()
        // This replaces any earlier click listener, so after a second lookup a yes joins only the
        // latest circle. If the dialog was never built, nothing is armed and show does nothing.
        dialogHelper.dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
            dialogHelper.dismiss()
            join(circleId, code)
        }
        dialogHelper.show()
    }

    private fun join(circleId: String, code: String) {
        val database = FirebaseDatabase.getInstance()
        // user_id is read from the default preferences; a missing value gives an empty string.
        val userId = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", "") ?: ""
        // Both writes are started without waiting for completion, and the code moves on at once.
        database.getReference("circles").child(circleId).child("members").child(userId).setValue(userId)
        database.getReference("users").child(userId).child("circles").child(circleId).setValue(circleId)
        val flags = FlagStore(activity)
        // Saved before the name is read, so the current circle is set even if that read fails. In
        // that case current_circle_name keeps its old value.
        flags.putString("current_circle", circleId)
        flags.putString("current_circle_code", code)
        database.getReference("circles").child(circleId).child("circle_name")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(name: DataSnapshot) {
                    flags.putString("current_circle_name", name.getValue(String::class.java) ?: "")
                    goOn()
                }

                // A failed name read still moves on to the next screen.
                override fun onCancelled(error: DatabaseError) = goOn()
            })
    }

    /** The onboarding screen goes on to Home; the join screen was opened from Home. */
    private fun goOn() {
        if (activity is JoinCreateActivity) {
            activity.showLoading()
            JoinCreateActivity.goToHome(activity)
        } else {
            // The join screen closes and returns to the screen below it.
            activity.finish()
        }
    }

    override fun onCancelled(error: DatabaseError) {
        // A failed lookup is only logged; the user sees no message.
        Timber.tag("join_circle_activity-").d("token %s", error.message)
    }
}
