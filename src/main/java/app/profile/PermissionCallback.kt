/*
 * Callback for a finished permission request: an overall flag plus the permission names split into
 * granted and denied.
 */
package app.profile

/** The outcome of PermissionHelper.requestWithCallback, from live permission checks. */
interface PermissionCallback {
    fun onPermissionResult(
        permissionGranted: Boolean,
        grantedPermissions: ArrayList<String>,
        deniedPermissions: ArrayList<String>
    )
}
