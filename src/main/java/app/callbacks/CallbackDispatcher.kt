package app.callbacks

import app.locator.SettingsFragment
import app.profile.PermissionHelper
import app.profile.PermissionRationaleCallback

/**
 * pk is cast to whatever type each callback needs, so a wrong pk fails only when that callback
 * runs. intent is not read.
 */
class CallbackDispatcher(@JvmField val pk: Any?, @JvmField val intent: Int) : PermissionRationaleCallback {

    override fun showPermissionRationale(scope: PermissionHelper, denied: ArrayList<String>) {
        val settingsFragment = pk as SettingsFragment
        val string = settingsFragment.getString(2131952361)
        val string1 = settingsFragment.getString(2131952127)
        scope.showRationaleDialog(string, string1, settingsFragment.getString(2131951786), denied)
    }
}
