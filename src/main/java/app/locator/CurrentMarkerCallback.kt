/*
 * Called with the finished marker image once it has been rendered. It adds the marker to the
 * fragment's map, keeps it in currentMarker and animates the camera to zoom 15 on that point.
 */
package app.locator

import android.graphics.Bitmap
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/** Draws my current-location marker from its rendered bitmap and brings the camera to it. */
class CurrentMarkerCallback(
    private val latLng: LatLng,
    private val fragment: LocatorFragment
) : (Bitmap) -> Unit {
    override fun invoke(bitmap: Bitmap) {
        // If the map is not ready yet, the bitmap is dropped and no marker is stored.
        val map = fragment.googleMap ?: return
        fragment.currentMarker = map.addMarker(
            MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap))
        )
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f))
    }
}
