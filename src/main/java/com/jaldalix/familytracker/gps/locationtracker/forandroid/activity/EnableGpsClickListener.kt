/*
 * Click handler on the map screen that opens the system location-source settings.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.provider.Settings
import android.view.View

class EnableGpsClickListener(private val activity: MapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The map's dialog is closed first so it is not still showing when the user comes back.
        activity.dialogHelper.dismiss()
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
