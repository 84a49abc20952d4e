/*
 * Finishes the inline map of one history row once Google Maps delivers it. Maps are initialised
 * with the application context, night mode gets the dark style, and the map toolbar is hidden. The
 * map is then stored on the row before the row draws the user. ViewMapOrJoinClickListener creates
 * one of these for each map request.
 */
package app.location

import theme.ThemeUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.MapStyleOptions

class ViewMapReadyCallback(
    val adapter: LocationHistoryAdapter,
    val holder: LocationHistoryAdapter.UserViewHolder,
    val user: FLUser
) : OnMapReadyCallback {

    /**
     * Runs once the GoogleMap is ready, then hands it to the row that requested it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        val context = adapter.context
        (context as MainActivity).let { MapsInitializer.initialize(it.applicationContext) }

        // Night mode applies the raw style resource; otherwise the default map style stays.
        if (ThemeUtils.isNightMode(context)) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_dark_style))
        }

        googleMap.uiSettings.isMapToolbarEnabled = false
        // Set before showLocationOnMap, which returns without drawing while map is null.
        holder.map = googleMap
        holder.showLocationOnMap(user)
    }
}
