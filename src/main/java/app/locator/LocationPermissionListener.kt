package app.locator

import android.Manifest
import android.content.ActivityNotFoundException
import android.os.Build
import android.util.Log
import android.view.View
import app.core.LocationTrackingHelper
import app.profile.PermissionHelper
import app.profile.PrefsHelper
import app.profile.UserUtils
import com.zipoapps.permissions.PermissionUtils
import com.zipoapps.premiumhelper.PremiumHelper

/**
 * Click listener for the location permission dialog of [LocatorFragment].
 *
 * It dismisses [LocatorFragment.backgroundPermissionDialog] and increments
 * [LocatorFragment.permissionStage]. When [isBackgroundLocationGranted] is
 * `false`, it delegates to [LocatorFragment.handleLocationPermissionMissing].
 *
 * Otherwise:
 * - if the required permissions (`ACCESS_BACKGROUND_LOCATION` on Android 10+)
 *   are missing, it logs the denial, withdraws location tracking and updates the
 *   `isOutside` preference;
 * - if [LocatorFragment.hasBackgroundLocationPermission] is `false`, it withdraws
 *   location tracking and updates the `isOutside` preference;
 * - else, on Android 10+, it logs the request, updates the `isOutside` preference
 *   and requests background location through [PermissionHelper].
 */
class LocationPermissionListener(
    private val locatorFragment: LocatorFragment,
    private val isBackgroundLocationGranted: Boolean
) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        // Dismissal and the stage increment happen on every click, before any branch is taken.
        locatorFragment.backgroundPermissionDialog?.dismiss()
        locatorFragment.permissionStage++
        if (isBackgroundLocationGranted) {
            try {
                // Below Android 10 there is no separate background location permission, so the
                // check receives an empty array.
                val perms = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else arrayOf<String>()
                if (!perms.all {
                        PermissionUtils.hasPermission(locatorFragment.mainActivity, it)
                    }
                ) {
                    UserUtils.logAnalyticsEvent(
                        locatorFragment.mainActivity, "OnLocationPermissionDenied",
                        "When user click denied the location permission"
                    )
                    LocationTrackingHelper.withdrawLocationTracking(locatorFragment.mainActivity)
                    PrefsHelper.getInstance(locatorFragment.mainActivity).removeKey("isOutside")
                } else {
                    // This path withdraws tracking the same way as a denial, but without logging
                    // the denial event.
                    if (!locatorFragment.hasBackgroundLocationPermission) {
                        LocationTrackingHelper.withdrawLocationTracking(locatorFragment.mainActivity)
                        PrefsHelper.getInstance(locatorFragment.mainActivity).removeKey("isOutside")
                    } else {
                        // Below Android 10 this branch does nothing beyond the dismissal and
                        // counter above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            UserUtils.logAnalyticsEvent(
                                locatorFragment.mainActivity, "OnBackgroundLocationPermissionRequest",
                                "When user requests background location permission"
                            )
                            PrefsHelper.getInstance(locatorFragment.mainActivity)
                                .removeKey("isOutside")
                            locatorFragment.backgroundLocationPermission
                                .requestWithCallback(PermissionRequestListener(locatorFragment))
                        }
                    }
                }
            } catch (exception: ActivityNotFoundException) {
                // Only ActivityNotFoundException is caught; it is logged under TAG and the click
                // completes normally.
                Log.e(
                    locatorFragment.TAG,
                        "redirectToBackgroundLocationPermissionAppSettings: " +
                        exception.message
                )
            }
        } else {
            locatorFragment.handleLocationPermissionMissing()
        }
        PremiumHelper.getInstance().ignoreNextAppStart()
    }
}
