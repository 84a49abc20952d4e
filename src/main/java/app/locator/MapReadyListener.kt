/*
 * Sets up the locator map once Google Maps delivers the GoogleMap. It stores the map on the
 * fragment, styles it dark in night mode and picks the normal or hybrid type from satelliteMode.
 * If location permission is held, it may prompt for background location, then starts sharing and
 * requests the last location. It ends by fixing gesture and compass settings and routing marker
 * taps to MarkerClickListener.
 */
package app.locator

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import theme.ThemeUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions

class MapReadyListener(private val fragment: LocatorFragment) : OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        // Stored first because every later step reaches the map through fragment.googleMap.
        fragment.googleMap = googleMap
        try {
            if (ThemeUtils.isNightMode(fragment.usefulContext())) {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                fragment.googleMap?.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        fragment.usefulContext(), R.raw.map_dark_style
                    )
                )
            }
        } catch (exception: Exception) {
            // A style that cannot be loaded is only logged; setup continues with the default map
            // style.
            Log.e(fragment.TAG, "Can't find style. Error: ", exception)
        }
        if (!fragment.satelliteMode)
            fragment.googleMap?.mapType = (GoogleMap.MAP_TYPE_NORMAL)
        else fragment.googleMap?.mapType = (GoogleMap.MAP_TYPE_HYBRID)
        if (fragment.hasLocationPermission) {
            // From Android 10 (Q), background location is a separate grant. Without it the dialog
            // opens with settings access, and sharing still starts on the next lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!fragment.hasBackgroundLocationPermission)
                    fragment.showBackgroundPermissionDialog(
                        isDialogShowed = true,
                        openSettings = true
                    )
            }
            fragment.startLocationSharing()
            val activity = fragment.usefulContext()
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            ) {
                // The built-in my-location layer is set only while a location permission is
                // granted, and its button is turned off either way.
                fragment.googleMap?.isMyLocationEnabled = false
            }
            fragment.googleMap?.uiSettings?.isMyLocationButtonEnabled = false

            fragment.requestLastLocation()
        }
        fragment.googleMap?.uiSettings?.isRotateGesturesEnabled = true
        fragment.googleMap?.uiSettings?.isCompassEnabled = false
        fragment.googleMap?.uiSettings?.isScrollGesturesEnabled = true
        fragment.googleMap?.uiSettings?.isScrollGesturesEnabledDuringRotateOrZoom = true
        fragment.googleMap?.setOnMarkerClickListener(MarkerClickListener(fragment))
    }
}
