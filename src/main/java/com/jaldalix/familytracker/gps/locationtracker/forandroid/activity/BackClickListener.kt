/*
 * Makes the create-circle screen's back icon behave like the system back button.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View

/** iv_back. */
class BackClickListener(private val activity: CreateCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.onBackPressed()
}
