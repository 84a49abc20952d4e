package app.callbacks

import android.content.Intent

import app.locator.FamilyCodeFragment
import app.locator.SettingsFragment
import app.profile.PermissionCallback
import app.profile.PermissionHelper
import app.profile.PermissionRationaleCallback
import app.profile.UserUtils

import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService

import java.util.ArrayList

/**
 * Each callback casts fragment to its own type, and a mismatch throws only when it is called.
 * kind is not read.
 */
class TaskResultCallback(@JvmField val fragment: Any?, @JvmField val kind: Int) : PermissionRationaleCallback, PermissionCallback {

    override fun showPermissionRationale(scope: PermissionHelper, denied: ArrayList<String>) {
        val familyCodeFragment = fragment as FamilyCodeFragment
        val string = familyCodeFragment.getString(2131952361)
        val string2 = familyCodeFragment.getString(2131952127)
        scope.showRationaleDialog(string, string2, familyCodeFragment.getString(2131951786), denied)
    }

    override fun onPermissionResult(onPermissionGranted: Boolean, grantedPermissions: ArrayList<String>, deniedPermissions: ArrayList<String>) {
        val settingsFragment = fragment as SettingsFragment
        if (onPermissionGranted) {
            // The service starts only when permission is granted and it is not already running, so
            // repeated grants do not start it twice. The permission lists are ignored.
            if (!UserUtils.isLocationServiceRunning(settingsFragment.getMainActivity())) {
                val intent = Intent(settingsFragment.getMainActivity(), LocationUpdatesService::class.java)
                settingsFragment.getMainActivity().startService(intent)
            }
        }
    }
}
