/*
 * Turns the permission library's answer for fine location into the permission screen's state
 * changes. A grant is routed into the screen's own result handling. A denial unchecks the switch.
 * A permanent denial also marks a pending check and leaves for system settings.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionActivity
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import kotlinx.android.synthetic.main.activity_permission.checkbox_stop

/**
 * The location permission asked on the permission screen. Granted: the screen's granted state
 * (its result handler for request code 34). Denied: the switch goes back off; denied for good:
 * the app's settings, checked again when the screen resumes.
 */
class LocationPermissionRequestListener(private val activity: PermissionActivity) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        // Calls the screen's result handler the way the system would, with code 34, fine location
        // and a granted result, so both grant paths end in one place.
        activity.onRequestPermissionsResult(
            34, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED)
        )
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        // Unchecks checkbox_stop through the synthetic view property, so the screen does not show
        // the permission as on.
        activity.checkbox_stop.isChecked = false
        if (response?.isPermanentlyDenied == true) {
            // Set before leaving the app, so the screen knows on resume that it must check the
            // permission again.
            activity.pendingSettingsCheck = true
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
        // Continues so the system dialog is shown without an explanation first.
        token?.continuePermissionRequest()
    }
}
