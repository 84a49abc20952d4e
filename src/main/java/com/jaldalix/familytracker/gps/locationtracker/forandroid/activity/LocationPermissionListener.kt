/*
 * Dexter callback for the location permission requested from the map screen. A grant turns the
 * map's built-in location layer off and calls LocationShareHelper.onEnable, the hook set
 * elsewhere; a denial is only logged.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import timber.log.Timber

/** Location granted on the map: sharing (HomeActivity's hook) starts again. */
class LocationPermissionListener(private val activity: MapActivity) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        Timber.tag("main_activity--").d("location permission granted")
        // Kept off even after a grant, because the user's own position is shown by userMarker
        // rather than the built-in dot.
        activity.googleMap?.isMyLocationEnabled = false
        LocationShareHelper.onEnable?.invoke()
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        Timber.tag("main_activity--").d("location permission denied, for good: %s", response?.isPermanentlyDenied)
    }

    override fun onPermissionRationaleShouldBeShown(request: PermissionRequest?, token: PermissionToken?) {
        // Continues straight to the system dialog without showing any rationale first.
        token?.continuePermissionRequest()
    }
}
