package app.callbacks

import app.locator.SettingsFragment
import app.profile.PermissionHelper
import app.profile.PermissionRationaleCallback

/**
 * fragment is cast to whatever type each callback needs, so a wrong fragment fails only when that
 * callback runs. kind is not read.
 */
class CallbackDispatcher(@JvmField val fragment: Any?, @JvmField val kind: Int) : PermissionRationaleCallback {

    override fun showPermissionRationale(scope: PermissionHelper, denied: ArrayList<String>) {
        val settingsFragment = fragment as SettingsFragment
        val string = settingsFragment.getString(2131952361)
        val string1 = settingsFragment.getString(2131952127)
        scope.showRationaleDialog(string, string1, settingsFragment.getString(2131951786), denied)
    }
}
