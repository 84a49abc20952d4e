/*
 * Runs one of four click actions chosen by kind, casting owner and payload to the types that
 * branch needs. Kind 0 hands the row's user to the list adapter's menu callback. Kind 1 closes a
 * dialog, clears a fragment's search field and calls PremiumHelper's onHappyMoment. Kind 2 closes
 * a fragment's popup and opens the visibility dialog for a user. Any other kind closes a dialog
 * and passes the locator fragment's activity to UserUtils.requestIgnoreBatteryOptimization.
 */
package app.location

import android.app.Dialog
import android.view.View
import timber.log.Timber
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.zipoapps.premiumhelper.PremiumHelper
import app.locator.BeLocatedFragment
import app.locator.LocatorFragment
import app.logging.ErrorLogger
import app.profile.UserUtils

class ActionClickListener private constructor(
    val kind: Int,
    val owner: Any,
    val payload: Any
) : View.OnClickListener {

    /**
     * Position is not kept, so only the user reaches the menu callback.
     */
    constructor(adapter: UserLocationAdapter, position: Int, locator: FLUser) : this(0, adapter, locator)

    /**
     * Dialog and Fragment both implement View.OnCreateContextMenuListener, so this constructor
     * carries the owners for kinds 1 and up; passing kind 0 here fails the adapter cast on click.
     */
    constructor(listener: View.OnCreateContextMenuListener, payload: Any, kind: Int) : this(kind, listener, payload)

    override fun onClick(view: View) {

        when (kind) {
            0 -> {
                val adapter = owner as UserLocationAdapter
                val user = payload
                (user as FLUser).let {
                    adapter.listener.onMenuClick(view, it)
                }
            }

            1 -> {
                val dialog = owner as Dialog
                val fragment = payload as BeLocatedFragment
                dialog.dismiss()
                fragment.searchInput?.setText("")

                fragment.mainActivity?.let { mainActivity ->
                    Timber.d(
                        "onHappyMoment: Activity=%s",
                        mainActivity.javaClass.simpleName
                    )
                    val premiumHelper = PremiumHelper.getInstance()
                    // The premium helper's happy moment (no rate request code, 555 ms delay).
                    premiumHelper.onHappyMoment(mainActivity, -1, 555)
                }
            }

            2 -> {
                val fragment = owner as BeLocatedFragment
                val user = payload as FLUser

                try {
                    fragment.popupWindow?.dismiss()
                    fragment.showLocationVisibilityDialog(user, true)
                } catch (e: Exception) {
                    ErrorLogger.logError("showPopupMenu: ", e.message, "TAG")
                }
            }


            else -> {
                val dialog = owner as Dialog
                val fragment = payload as LocatorFragment
                dialog.dismiss()
                UserUtils.requestIgnoreBatteryOptimization(fragment.mainActivity)
            }
        }
    }
}
