/*
 * Opens the create-circle screen on top of the join-or-create screen. No extras are passed and the
 * current screen is not finished, so Back returns to it.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.content.Intent
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CreateCircleActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCreateActivity

/** btn_create_circle on the join-or-create screen. */
class CreateCircleClickListener(private val activity: JoinCreateActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.startActivity(Intent(activity, CreateCircleActivity::class.java))
}
