/*
 * Adapts the permanent-denial handler of the permissions library to PermissionRationaleCallback by
 * passing along the helper.
 */
package app.profile

import com.zipoapps.permissions.MultiplePermissionsRequester
import kotlin.Function3

class PermissionResultHandler(
    private val onPermanentlyDenied: PermissionRationaleCallback,
    private val permissionHelper: PermissionHelper
) : Function3<MultiplePermissionsRequester, Map<String, Boolean>, Boolean, Unit> {
    override fun invoke(
        requester: MultiplePermissionsRequester,
        results: Map<String, Boolean>,
        allGranted: Boolean
    ) {
        // The result map and the flag are ignored; the denied list is worked out again from the
        // helper.
        onPermanentlyDenied.showPermissionRationale(permissionHelper, permissionHelper.getDeniedPermissions())
    }
}
