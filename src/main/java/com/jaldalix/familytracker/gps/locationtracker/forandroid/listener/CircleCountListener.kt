/*
 * Keeps the join screen's circleStatus equal to the number of children under the user's circles
 * node. It updates on every change while the listener is attached, and logs each value.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCircleActivity
import timber.log.Timber

/** users/<user_id>/circles while the join screen is open: how many circles I am in. */
class CircleCountListener(private val activity: JoinCircleActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // childrenCount is a Long narrowed to Int; it is 0 when the node does not exist.
        activity.circleStatus = snapshot.childrenCount.toInt()
        Timber.tag("join_circle_activity-").d("circles %s", activity.circleStatus)
    }

    override fun onCancelled(error: DatabaseError) {
        // A failed read is only logged, and circleStatus keeps its last value.
        Timber.tag("join_circle_activity-").d("circles %s", error.message)
    }
}
