/*
 * Callback to explain a permission again before the system dialog, given the helper and the names
 * denied earlier.
 */
package app.profile

/**
 * Set with PermissionHelper.setRationaleListener: called before the system dialog when the user
 * denied earlier; showPermissionDialog asks again.
 */
interface RationaleListener {
    fun showRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>)
}
