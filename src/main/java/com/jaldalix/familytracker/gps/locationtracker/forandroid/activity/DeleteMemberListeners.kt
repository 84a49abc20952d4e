package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import app.profile.UserUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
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

/** A member row was chosen: it becomes the one btn_remove_member removes. */
class MemberRemoveCallback(private val activity: DeleteCircleMemberActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.adapter.selectedPosition = position
        activity.adapter.notifyDataSetChanged()
    }
}

/**
 * btn_remove_member: after a confirmation, removes the chosen member from the current circle on
 * both sides (circles/<id>/members/<member> and users/<member>/circles/<id>).
 */
class RemoveMemberClickListener(private val activity: DeleteCircleMemberActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val member = activity.users.getOrNull(activity.adapter.selectedPosition) ?: return
        val memberId = member.user_id.toString()
        val circleId = PreferenceManager.getDefaultSharedPreferences(activity).getString("current_circle", "") ?: ""
        val helper = activity.dialogHelper
        helper.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin)
        val dialog = helper.dialog
        dialog?.findViewById<TextView>(R.id.textView10)?.text = activity.getString(R.string.remove_member)
        dialog?.findViewById<TextView>(R.id.textView11)?.text =
            activity.getString(R.string.remove_member_alert, member.user_name)
        dialog?.findViewById<TextView>(R.id.btn_no)?.text = activity.getString(R.string.cancel)
        dialog?.findViewById<TextView>(R.id.btn_no)?.setOnClickListener { helper.dismiss() }
        dialog?.findViewById<TextView>(R.id.btn_yes)?.text = activity.getString(R.string.remove_member)
        dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
            helper.dismiss()
            activity.adapter.selectedPosition = -1
            activity.circlesRef.child(circleId).child("members").child(memberId).removeValue()
            activity.usersRef.child(memberId).child("circles").child(circleId).removeValue()
        }
        helper.show()
    }
}
