/*
 * Waits for the new circle to appear in the user's circles list, then leaves the create screen
 * through an ad or straight to HomeActivity. goHomeAfterCreate does the final switch.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.preference.PreferenceManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * users/<user_id>/circles while the screen is open. Once the circle this screen created (its id
 * is current_circle) is among them, the creation has landed: the interstitial if one is loaded,
 * then Home.
 */
class CreateCircleValueListener(private val activity: CreateCircleActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Timber.tag("create_circle_activity-").d("circles %s", snapshot.childrenCount)
        // Read on each change, so an id saved after this listener started is still seen.
        val circleId = PreferenceManager.getDefaultSharedPreferences(activity).getString("current_circle", "") ?: ""
        // All three must hold: writeCircle has set code, the id is stored, and the list contains
        // it. For example, children {a, b} with current_circle c keep waiting.
        if (activity.code == null || circleId.isEmpty() || !snapshot.hasChild(circleId)) return
        activity.hideLoading()
        val ad = activity.interAd
        // HomeActivity is opened here only when no ad is loaded or showAd returns false.
        if (ad == null || !ad.showAd(activity)) goHomeAfterCreate(activity)
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("create_circle_activity-").d("circles %s", error.message)
    }
}

/** Home with the new circle, as a fresh task (this screen may have come from onboarding). */
fun goHomeAfterCreate(activity: CreateCircleActivity) {
    // Skips a second start when the screen is already finishing.
    if (activity.isFinishing) return
    activity.startActivity(
        Intent(activity, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    )
    activity.finish()
}
