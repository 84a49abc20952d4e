/*
 * Bottom sheet callback for the map's members list: only the fully expanded state is handled,
 * marking the sheet open, showing the map controls and hiding the top settings icon; collapsing
 * and sliding change nothing here.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import android.widget.ImageView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/** The members sheet pulled up: the map gives way to the list (back closes it). */
class MembersSheetCallback(private val activity: MapActivity) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            activity.bottomSheetOpen = true
            activity.setMapControlsVisible(true)
            activity.findViewById<ImageView>(R.id.iv_settings_top).visibility = View.INVISIBLE
        }
    }

    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
}
