/*
 * One ValueEventListener class serves two screens, chosen by which constructor ran. For
 * CreateCircleActivity it checks a candidate code's tokens entry and, when the code is free,
 * writes the circle, the token and the user's link. For InviteCodeActivity it stores and formats
 * the current circle's code.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.widget.Button
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLCircle
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/**
 * A circle's 6-letter code, for two screens:
 * - CreateCircleActivity: tokens/<code> of a candidate code, heard once (the listener removes
 *   itself: its own write there must not fire it again). A taken code draws another; a free
 *   one becomes the new circle: circles/<id>, tokens/<code> = id, users/<uid>/circles/<id> = id,
 *   and the current_circle, _code and _name prefs the other screens read.
 * - InviteCodeActivity: circles/<current_circle>/circle_code, kept as current_circle_code and shown
 *   as "ABC - DEF".
 */
class CircleCodeListener private constructor(
    private val createActivity: CreateCircleActivity?,
    private val inviteActivity: InviteCodeActivity?,
    private val code: String,
    private val ownerName: String,
    private val circleName: String
) : ValueEventListener {

    /**
     * Null names become "", so the circle is written with empty strings rather than null.
     */
    constructor(activity: CreateCircleActivity, code: String, ownerName: String?, circleName: String?) :
            this(activity, null, code, ownerName ?: "", circleName ?: "")

    /**
     * The invite branch never reads code or the names, so they stay empty.
     */
    constructor(activity: InviteCodeActivity) : this(null, activity, "", "", "")

    override fun onDataChange(snapshot: DataSnapshot) {
        if (createActivity != null) {
            snapshot.ref.removeEventListener(this)
            // exists() is true when the token is already taken, so createCircle is called again. A
            // free token leads to writeCircle with this code.
            if (snapshot.exists()) CreateCircleActivity.createCircle(createActivity, circleName, ownerName)
            else writeCircle(createActivity)
        } else if (inviteActivity != null) {
            // A missing or non-string code leaves the screen and the prefs as they were.
            val circleCode = snapshot.getValue(String::class.java) ?: return
            FlagStore(inviteActivity).putString("current_circle_code", circleCode)
            inviteActivity.circleCode =
                if (circleCode.length == 6) "${circleCode.substring(0, 3)} - ${circleCode.substring(3)}" else circleCode
            inviteActivity.findViewById<Button>(R.id.tv_join_code).text = inviteActivity.circleCode
        }
    }

    private fun writeCircle(activity: CreateCircleActivity) {
        val userId = PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", "") ?: ""
        // push().key makes a new unique id on the device without a round trip. With no key,
        // nothing is written.
        val circleId = activity.circlesRef.push().key ?: return
        val circle = FLCircle(
            circleName, circleId, ownerName, userId, code, 1, 0,
            hashMapOf(userId to userId), System.currentTimeMillis()
        )
        // The three prefs are saved before any database write starts.
        val flags = FlagStore(activity)
        flags.putString("current_circle", circleId)
        flags.putString("current_circle_code", code)
        flags.putString("current_circle_name", circleName)
        // Marks the creation as done: the circle list listener then moves on.
        activity.code = code
        // These are three separate writes. The users/<uid>/circles entry, which
        // CreateCircleValueListener waits for, is sent last.
        activity.circlesRef.child(circleId).setValue(circle)
        activity.tokensRef.child(code).setValue(circleId)
        activity.usersRef.child(userId).child("circles").child(circleId).setValue(circleId)
    }

    /**
     * The error is only logged; nothing is retried.
     */
    override fun onCancelled(error: DatabaseError) {
        Timber.tag("circle_code-").d("code %s", error.message)
    }
}
