package app.locator

import android.app.Dialog
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import app.profile.AutoStartPermissionHelper
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionTutorialActivity
import com.google.android.gms.maps.GoogleMap

/**
 * Handles [View.OnClickListener] events for dialogs displayed by [LocatorFragment].
 *
 * The listener operates in two modes depending on the [dialogType] identifier:
 *
 * 1. **Auto start permission dialog (`dialogType == 0`)**
 *    - Dismisses the dialog.
 *    - Logs the `OnAutoStartAllowPermission` analytics event.
 *    - Opens [PermissionTutorialActivity] when the MIUI auto start screen is not
 *      available, otherwise hands over to [UserUtils].
 *
 * 2. **Map type dialog (any other `dialogType`)**
 *    - Dismisses the dialog.
 *    - Logs the `OnMapStyleChanges` analytics event.
 *    - Switches the hosted [GoogleMap] between hybrid and normal type and persists
 *      the choice inside the default [android.content.SharedPreferences].
 *
 * @param dialog dialog instance that should be dismissed after processing a click.
 * @param locatorFragment owning fragment used to resolve context, start activities,
 *                        and update map state.
 * @param dialogType discrete identifier describing which dialog flow is active.
 */
class DialogActionListener(
    private val dialog: Dialog,
    private val locatorFragment: LocatorFragment,
    private val dialogType: Int
) : View.OnClickListener {

    override fun onClick(v: android.view.View) {
        when (dialogType) {
            // Both branches dismiss first, so the dialog is gone before another activity opens or
            // the map changes.
            0 -> {
                dialog.dismiss()
                UserUtils.logAnalyticsEvent(locatorFragment.mainActivity, "OnAutoStartAllowPermission", "When user click on auto start permission button")
                // The MIUI auto-start screen is looked up by package and class name.
                if (!AutoStartPermissionHelper.isActivityPresent(
                        locatorFragment.usefulContext(),
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"
                    )
                ) {
                    // Request code 7 returns the result to mainActivity.
                    locatorFragment.mainActivity.startActivityForResult(
                        Intent(
                            locatorFragment.usefulContext(),
                            PermissionTutorialActivity::class.java
                        ), 7
                    )
                } else {
                    UserUtils.resetStartupFlags(locatorFragment.mainActivity)
                }
            }

            else -> {
                dialog.dismiss()
                UserUtils.logAnalyticsEvent(locatorFragment.mainActivity, "OnMapStyleChanges", "When user changes map styles")
                // satelliteMode is only read here, not toggled. "map_type_flag" mirrors the type
                // just set: true for hybrid, false for normal.
                if (locatorFragment.satelliteMode) {
                    // The preference below is still written even when googleMap is null.
                    locatorFragment.googleMap?.mapType =
                        GoogleMap.MAP_TYPE_HYBRID
                    // apply() writes asynchronously, so a read straight after may not see the new
                    // value yet.
                    PreferenceManager.getDefaultSharedPreferences(locatorFragment.mainActivity)
                        .edit()
                        .putBoolean(
                            "map_type_flag",
                            true
                        )
                        .apply()
                } else {
                    locatorFragment.googleMap?.mapType =
                        GoogleMap.MAP_TYPE_NORMAL
                    PreferenceManager.getDefaultSharedPreferences(locatorFragment.mainActivity)
                        .edit()
                        .putBoolean(
                            "map_type_flag",
                            false
                        )
                        .apply()
                }
            }
        }
    }
}
