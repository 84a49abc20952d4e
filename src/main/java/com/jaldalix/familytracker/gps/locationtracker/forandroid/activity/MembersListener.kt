/*
 * Keeps the member-removal screen's list in step with circles/<current_circle>/members. Each
 * change wipes memberIds, users and the selection, refills the ids, then starts one read per id
 * whose result is appended to users only when it still matches; users therefore fills in the order
 * the reads return, not the order of the ids.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import app.profile.UserUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import timber.log.Timber

/**
 * circles/<current_circle>/members: the member ids, then each member's user (name decrypted for
 * the list) read once from users/<id>.
 */
class MembersListener(private val activity: DeleteCircleMemberActivity) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        activity.memberIds.clear()
        activity.users.clear()
        activity.adapter.selectedPosition = -1
        snapshot.children.forEach { activity.memberIds.add(it.key.toString()) }
        activity.adapter.notifyDataSetChanged()
        for (memberId in ArrayList(activity.memberIds)) {
            activity.usersRef.child(memberId).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(userSnapshot: DataSnapshot) {
                    val user = userSnapshot.getValue(FLUser::class.java) ?: return
                    // A read that arrives after the members changed again is dropped.
                    if (!activity.memberIds.contains(memberId) || activity.users.any { it.user_id == memberId }) return
                    user.user_id = memberId
                    // The name is stored encrypted with the member id as key, the counterpart of
                    // encryptMessage(uid, name) at sign-in.
                    user.user_name = UserUtils.decryptMessage(memberId, user.user_name.toString())
                    activity.users.add(user)
                    activity.adapter.notifyDataSetChanged()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("delete_member_activity--").d("members %s", error.message)
    }
}
