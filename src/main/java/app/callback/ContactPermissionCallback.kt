/*
 * Shows the family-code screen's explanation dialog when the contacts permission was denied.
 */
package app.callback

import app.locator.FamilyCodeFragment
import app.profile.PermissionHelper
import app.profile.RationaleListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import java.util.ArrayList

/** Rationale of the contacts request on the family-code screen: explains it and asks again. */
class ContactPermissionCallback(private val fragment: FamilyCodeFragment, private val kind: Int) : RationaleListener {
    override fun showRationale(permissionHelper: PermissionHelper, deniedPermissions: ArrayList<String>) {
        // The denied permissions are passed back so that the dialog asks for exactly those. The
        // message and button text come from the fragment's string resources.
        permissionHelper.showPermissionDialog(deniedPermissions, fragment.getString(R.string.contacts_permission_message), fragment.getString(R.string.ok))
    }
}
