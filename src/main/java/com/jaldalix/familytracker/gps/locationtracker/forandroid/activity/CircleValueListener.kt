/*
 * Mirrors the current circle's database node into CircleSettingsActivity on every change, keeping
 * the circle object and the title view current.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLCircle
import timber.log.Timber

/** circles/<current_circle> while the circle settings are open: the circle and its name shown. */
class CircleValueListener(private val activity: CircleSettingsActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // getValue returns null when the node is absent, and the previous circle is kept.
        val circle = snapshot.getValue(FLCircle::class.java) ?: return
        activity.circle = circle
        // A rename from EditCircleNameListener comes back here and sets the same title again.
        activity.findViewById<TextView>(R.id.tv_circle_name).text = circle.circle_name
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("circle_settings_activity-").d("circle %s", error.message)
    }
}
