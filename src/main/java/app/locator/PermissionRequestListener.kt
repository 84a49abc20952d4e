/*
 * Serves as both rationale and result listener for a locator permission request. The rationale
 * shows the helper's dialog with the rationale message and OK text for the denied permissions. A
 * granted result starts location sharing, and a denied one does nothing.
 */
package app.locator

import app.profile.PermissionHelper
import app.profile.PermissionCallback
import app.profile.RationaleListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

class PermissionRequestListener(private val fragment: LocatorFragment) : RationaleListener,
    PermissionCallback {
    override fun showRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>) {
        val message = fragment.getString(R.string.permission_rational_msg)
        val positiveText = fragment.getString(R.string.ok)
        fragment.getString(R.string.button_cancel)
        permissionHelper.showPermissionDialog(
            deniedPermissions,
            message,
            positiveText
        )
    }

    override fun onPermissionResult(
        permissionGranted: Boolean,
        permanentlyDeniedPermissions: ArrayList<String>,
        deniedPermissions: ArrayList<String>
    ) {
        if (permissionGranted) fragment.startLocationSharing()
    }
}
