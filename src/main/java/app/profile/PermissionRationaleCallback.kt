/*
 * Hands back the helper with the denied names so the implementer can act on that same helper.
 */
package app.profile

/**
 * Set with PermissionHelper.setResultListener: called when a permission is denied for good;
 * showRationaleDialog points the user to the app's settings.
 */
interface PermissionRationaleCallback {
    fun showPermissionRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>)
}
