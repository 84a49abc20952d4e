/*
 * Places one marker per member on the locator map, keyed by user_id in the marker title, and can
 * zoom the camera to it.
 */
package app.locator

import android.graphics.Bitmap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * Draws a member's marker from its rendered bitmap. The title is the member's user_id, which
 * MarkerClickListener reads; an earlier marker of the same member is replaced. With
 * [moveCamera], the camera goes to the member (a tap on the member's row).
 */
class UserMarkerCallback(
    private val latLng: LatLng,
    private val fragment: LocatorFragment,
    private val user: FLUser,
    private val moveCamera: Boolean
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // Before the map is ready, the rendered bitmap is dropped and no marker is added.
        val map = fragment.googleMap ?: return
        // filter copies the matches into a new list first, so removing from markers inside forEach
        // does not disturb the iteration. Duplicates left by earlier calls are all removed.
        fragment.markers.filter { it?.title == user.user_id }.forEach {
            it?.remove()
            fragment.markers.remove(it)
        }
        val marker = map.addMarker(
            MarkerOptions().position(latLng).title(user.user_id)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        )
        fragment.markers.add(marker)
        // Zoom 15 gives a street-level view around the member.
        if (moveCamera) map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }
}
