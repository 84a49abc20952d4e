/*
 * Marks the tapped row as the selected member and redraws the whole list, so the previously
 * selected row is refreshed too.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

/** A member row was chosen: it becomes the one btn_remove_member removes. */
class MemberRemoveCallback(private val activity: DeleteCircleMemberActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        activity.adapter.selectedPosition = position
        activity.adapter.notifyDataSetChanged()
    }
}
