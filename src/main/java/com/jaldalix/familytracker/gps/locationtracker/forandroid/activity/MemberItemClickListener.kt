/*
 * Reacts to a row tap in the map screen's members list. The tapped member's id is compared with
 * the stored user_id to choose between the user's own marker and a member marker, every other
 * marker in markers is hidden, and the bottom sheet and top controls switch to the single-member
 * view.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.adapter.MembersAdapter

/**
 * A member picked in the list: only that member's marker stays, the camera goes to it and the
 * direction button shows; back brings the whole circle back.
 */
class MemberItemClickListener(private val activity: MapActivity) : MembersAdapter.ItemClickListener {
    override fun onItemClick(position: Int) {
        // A stale position outside the users list is ignored.
        val user = activity.users.getOrNull(position) ?: return
        val own = user.user_id == PreferenceManager.getDefaultSharedPreferences(activity).getString("user_id", "")
        val focus = if (own) activity.userMarker else activity.markers[user.user_id]
        // If focus is null (a member who has no marker yet), every marker is hidden and the camera
        // stays where it is.
        for (marker in activity.markers.values) marker?.isVisible = marker == focus
        if (focus != null) activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLng(focus.position))
        activity.bottomSheetOpen = true
        // Map controls are hidden for the user's own row and shown for any other member.
        activity.setMapControlsVisible(!own)
        activity.findViewById<ImageView>(R.id.iv_settings_top).visibility = View.INVISIBLE
        activity.findViewById<TextView>(R.id.tv_circle_name).text = user.user_name
        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
