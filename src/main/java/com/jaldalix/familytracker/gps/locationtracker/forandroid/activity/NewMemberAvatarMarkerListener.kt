/*
 * Marker image listener for a member not yet on the map: when the rendered bitmap arrives, place
 * adds a marker at the given position, tags it with the member id and records it in the map
 * screen's markers.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/** A member seen for the first time: a new marker, tagged and kept under the member's id. */
class NewMemberAvatarMarkerListener(
    activity: MapActivity,
    image: ImageView,
    view: View,
    private val latLng: LatLng,
    private val user: FLUser
) : MemberMarkerImageListener(activity, image, view) {
    override fun place(bitmap: Bitmap) {
        // Two image loads for the same member can both finish; this id check keeps only the first
        // marker.
        if (activity.markers.containsKey(user.user_id)) return
        val marker = activity.googleMap?.addMarker(MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)))
        marker?.tag = user.user_id
        activity.markers[user.user_id.toString()] = marker
    }
}
