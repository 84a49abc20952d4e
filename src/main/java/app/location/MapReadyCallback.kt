/*
 * Runs when a row's map is ready. It initialises Maps with the application context, applies the
 * dark raw style only in dark mode and turns off the map toolbar. It then stores the map on the
 * holder and shows this user's location.
 */
package app.location

import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions
import theme.ThemeUtils

class MapReadyCallback(
    val adapter: LocationHistoryAdapter,
    val holder: LocationHistoryAdapter.UserViewHolder,
    val user: FLUser
) : OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        val mapContext = adapter.context
        // adapter.context must be a MainActivity; any other Context makes this cast throw.
        MapsInitializer.initialize((mapContext as MainActivity).applicationContext)
        if (ThemeUtils.isDarkMode(mapContext)) {
            googleMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(mapContext, R.raw.map_dark_style)
            )
        }
        // Disable the map toolbar
        googleMap.uiSettings.isMapToolbarEnabled = false

        holder.map = googleMap
        holder.showLocationOnMap(user)
    }
}
