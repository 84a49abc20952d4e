package app.profile

/** The outcome of PermissionHelper.requestWithCallback, from live permission checks. */
interface PermissionCallback {
    fun onPermissionResult(
        permissionGranted: Boolean,
        grantedPermissions: ArrayList<String>,
        deniedPermissions: ArrayList<String>
    )
}

/**
 * Set with PermissionHelper.setRationaleListener: called before the system dialog when the user
 * denied earlier; showPermissionDialog asks again.
 */
interface RationaleListener {
    fun showRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>)
}

/**
 * Set with PermissionHelper.setResultListener: called when a permission is denied for good;
 * showRationaleDialog points the user to the app's settings.
 */
interface PermissionRationaleCallback {
    fun showPermissionRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>)
}
