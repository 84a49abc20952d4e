/*
 * Removes the selected member on the member-removal screen after a confirmation. The member comes
 * from adapter.selectedPosition, which MemberRemoveCallback sets. The dialog reuses the logout
 * layout with remove texts, and on yes both membership links are deleted, after which
 * MembersListener rebuilds the list from the changed members node.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/**
 * btn_remove_member: after a confirmation, removes the chosen member from the current circle on
 * both sides (circles/<id>/members/<member> and users/<member>/circles/<id>).
 */
class RemoveMemberClickListener(private val activity: DeleteCircleMemberActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // With no selection (-1), getOrNull returns null and the click does nothing.
        val member = activity.users.getOrNull(activity.adapter.selectedPosition) ?: return
        val memberId = member.user_id.toString()
        // The circle id is read when the dialog opens, not when yes is pressed.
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
            // The selection is reset before the deletes so the old index is not reused;
            // MembersListener also resets it when the members change.
            activity.adapter.selectedPosition = -1
            activity.circlesRef.child(circleId).child("members").child(memberId).removeValue()
            activity.usersRef.child(memberId).child("circles").child(circleId).removeValue()
        }
        helper.show()
    }
}
