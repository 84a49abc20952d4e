package app.locator

import android.view.View
import timber.log.Timber
import app.profile.UserUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Provides UI actions for toggling the members list and resetting the map
 * camera of [LocatorFragment].
 *
 * The [actionType] determines which button was pressed:
 * - `0`: expand or collapse the bottom sheet containing the member list. When
 *   expanding the sheet, height adjustments are applied depending on how many
 *   members currently exist in `membersAdapter`.
 * - any other value: smoothly animate the camera back to bearing 0 and tilt 45
 *   while keeping the current target and zoom level.
 */
class MapControlListener(
    private val locatorFragment: LocatorFragment,
    private val actionType: Int
) : View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (actionType) {
            0 -> {
                val bottomSheet = locatorFragment.bottomSheetBehavior
                if (bottomSheet != null && bottomSheet.state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.state = BottomSheetBehavior.STATE_COLLAPSED
                    // listLoaded is set true on collapse and false on expand.
                    locatorFragment.listLoaded = true
                    locatorFragment.bottomSheetBehavior?.peekHeight = UserUtils.dpToPx(100)
                    // Scale 1 is the normal arrow; -1 on both axes, used when expanded, turns it
                    // 180 degrees.
                    locatorFragment.arrowImage?.scaleX = 1f
                    locatorFragment.arrowImage?.scaleY = 1f
                } else {
                    val lp = locatorFragment.bottomSheetLayout?.layoutParams
                    val users = locatorFragment.membersAdapter?.users
                    // A single member gives a 203dp sheet. Any other count, including zero or a
                    // null list, gives 303dp. Peek height is 100dp in every case.
                    if (users != null && users.size == 1) {
                        locatorFragment.bottomSheetBehavior?.peekHeight = UserUtils.dpToPx(100)
                        lp?.height = UserUtils.dpToPx(203)
                    } else {
                        locatorFragment.bottomSheetBehavior?.peekHeight = UserUtils.dpToPx(100)
                        lp?.height = UserUtils.dpToPx(303)
                    }
                    // The params are reassigned so the height change is applied with a new layout
                    // pass.
                    locatorFragment.bottomSheetLayout?.layoutParams = lp
                    locatorFragment.bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    locatorFragment.arrowImage?.scaleX = -1f
                    locatorFragment.arrowImage?.scaleY = -1f
                    locatorFragment.listLoaded = false
                }
            }
            else -> {
                // Without a map, the failure goes to both the logger and the crash reporter, and
                // the method returns before the analytics event is logged.
                val map = locatorFragment.googleMap ?: run {
                    Timber.d("Failed to rotate camera.")
                    FirebaseCrashlytics.getInstance().log("Failed to rotate camera.")
                    return
                }
                UserUtils.logAnalyticsEvent(locatorFragment, "OnMapRotationResets", "When user resets map rotation")
                // Target and zoom are copied from the current position, so only bearing, reset to
                // 0 (north up), and tilt, set to 45, change.
                map.animateCamera(
                    com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(
                        com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(map.cameraPosition.target)
                            .zoom(map.cameraPosition.zoom)
                            .bearing(0F)
                            .tilt(45F)
                            .build()
                    )
                )
            }
        }
    }
}
