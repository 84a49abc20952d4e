/*
 * Serves as both rationale and result listener for a locator permission request. The rationale
 * shows the helper's dialog with the locator-off text for the denied permissions. A grant starts
 * sharing and hides the permission flow, and a denial shows the background permission dialog.
 */
package app.locator

import app.profile.PermissionCallback
import app.profile.PermissionHelper
import app.profile.PermissionRationaleCallback
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

class PermissionRetryListener(private val fragment: LocatorFragment) : PermissionRationaleCallback,
    PermissionCallback {
    override fun showPermissionRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>) {
        permissionHelper.showRationaleDialog(
            fragment.getString(R.string.locator_off),
            fragment.getString(R.string.ok),
            fragment.getString(R.string.button_cancel),
            deniedPermissions
        )
    }

    override fun onPermissionResult(
        permissionGranted: Boolean,
        permanentlyDeniedPermissions: ArrayList<String>,
        deniedPermissions: ArrayList<String>
    ) {
        if (permissionGranted) {
            fragment.startLocationSharing()
            fragment.showPermissionFlow(false)
        } else {
            // Each denial raises permissionStage. From 0 to 1 it is still below 2, so the dialog
            // opens without settings access. From 1 to 2, and on every later denial, it opens with
            // settings access.
            fragment.permissionStage = fragment.permissionStage.inc()
            if (fragment.permissionStage < 2)
                fragment.showBackgroundPermissionDialog(
                    isDialogShowed = false,
                    openSettings = false
                )
            else {
                fragment.showBackgroundPermissionDialog(
                    isDialogShowed = true,
                    openSettings = true
                )
            }
        }
    }
}
