/*
 * Marker image listener for a member already on the map: once MemberMarkerImageListener has
 * rendered the marker view into a bitmap, place swaps that bitmap into the existing marker's icon
 * instead of adding a new marker.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/** A member whose name or photo changed: the marker gets the new icon. */
class MemberAvatarUpdateListener(
    activity: MapActivity,
    image: ImageView,
    view: View,
    private val marker: Marker,
    @Suppress("UNUSED_PARAMETER") user: FLUser
) : MemberMarkerImageListener(activity, image, view) {
    override fun place(bitmap: Bitmap) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
    }
}
