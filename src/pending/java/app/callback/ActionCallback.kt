package app.callback

import androidx.fragment.app.Fragment
import app.locator.FamilyCodeFragment
import app.profile.PermissionCallback
import app.profile.PermissionHelper
import app.profile.RationaleListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/**
 * Permission listeners of two screens, by [kind]: 5, the result of the family-code screen's
 * contacts request (the contact picker opens once READ_CONTACTS is granted); 6, the rationale of
 * the Settings notification request (the permission is asked again with an explanation).
 */
class ActionCallback(private val fragment: Fragment, private val kind: Int) : RationaleListener, PermissionCallback {
    override fun showRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>) {
        permissionHelper.showPermissionDialog(
            deniedPermissions,
            fragment.getString(R.string.permission_rational_msg),
            fragment.getString(R.string.ok)
        )
    }

    override fun onPermissionResult(
        permissionGranted: Boolean,
        grantedPermissions: ArrayList<String>,
        deniedPermissions: ArrayList<String>
    ) {
        if (permissionGranted && kind == 5) (fragment as FamilyCodeFragment).pickContact()
    }
}
