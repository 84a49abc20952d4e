/*
 * Stores a fetched circle name on MapActivity and in the current_circle_name pref, and shows it in
 * the title.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.widget.TextView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/** circles/<id>/circle_name, read once when no name was stored. */
class CircleNameListener(private val activity: MapActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // When the node holds no name, nothing changes.
        val name = snapshot.getValue(String::class.java) ?: return
        activity.circleName = name
        FlagStore(activity).putString("current_circle_name", name)
        // While the bottom sheet is open, the title view is left alone; the name is still stored.
        if (!activity.bottomSheetOpen) activity.findViewById<TextView>(R.id.tv_circle_name).text = name
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("main_activity--").d("circle name %s", error.message)
    }
}
