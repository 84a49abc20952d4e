/*
 * Opens member details when the tapped marker's title matches one in the fragment's markers list,
 * and starts the location service when a permission result is granted.
 */
package app.locator

import app.profile.PermissionCallback
import app.profile.UserUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class MarkerClickListener(private val fragment: LocatorFragment) : GoogleMap.OnMarkerClickListener,
    PermissionCallback {
    override fun onMarkerClick(marker: Marker): Boolean {
        for (item in fragment.markers!!) {
            if (item?.title == marker.title) {
                UserUtils.openMemberDetails?.invoke(marker.title!!, fragment.currentUser?.user_id!!)
                break
            }
        }
        // Returning true consumes the tap, so the map skips its default marker behaviour.
        return true
    }

    override fun onPermissionResult(
        permissionGranted: Boolean,
        permanentlyDeniedPermissions: ArrayList<String>,
        deniedPermissions: ArrayList<String>
    ) {
        if (permissionGranted)
            fragment.startLocationService()
    }
}
