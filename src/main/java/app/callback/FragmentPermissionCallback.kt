/*
 * Serves two screens through one class: a permission-result callback that is acted on only for
 * kind 5, and a rationale listener. Both read the kind given at construction.
 */
package app.callback

import androidx.fragment.app.Fragment
import app.locator.FamilyCodeFragment
import app.profile.PermissionCallback
import app.profile.PermissionHelper
import app.profile.RationaleListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import java.util.ArrayList

/**
 * Permission callbacks of the family-code screen (kind 5: contacts) and of Settings (kind 6:
 * notifications). As the result callback it opens the contact picker once contacts are granted;
 * as the rationale listener (Settings) it explains the notification request and asks again.
 */
class FragmentPermissionCallback(private val fragment: Fragment, private val kind: Int) : PermissionCallback, RationaleListener {

    override fun onPermissionResult(permissionGranted: Boolean, grantedPermissions: ArrayList<String>, deniedPermissions: ArrayList<String>) {
        // Only kind 5 reacts, and only when the permission was granted. The cast throws
        // ClassCastException if kind 5 is ever paired with a fragment other than
        // FamilyCodeFragment.
        if (kind == 5 && permissionGranted) (fragment as FamilyCodeFragment).pickContact()
    }

    override fun showRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>) {
        // Whatever the kind, the rationale dialog shows the notification message and asks again
        // for the denied permissions.
        permissionHelper.showPermissionDialog(deniedPermissions, fragment.getString(R.string.notification_permission_message), fragment.getString(R.string.ok))
    }
}
