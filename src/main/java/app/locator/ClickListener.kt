/*
 * Routes clicks for a UserLocationFragment by kind: 0 opens the selected user's info through
 * UserUtils.setUserInfo with two callbacks, and any other value dismisses the fragment's popup.
 */
package app.locator

import android.view.View
import app.callbacks.FragmentCallback
import app.logging.ErrorLogger
import app.profile.UserUtils

class ClickListener(val fragment: UserLocationFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> UserUtils.setUserInfo(
                fragment,
                fragment.requireActivity(),
                fragment.selectedUser,
                isVisible = true,
                showProgress = UserInfoDialogCallback(fragment, 2),
                hideProgress = FragmentCallback(fragment, 6)
            )
            else -> {
                try {
                    fragment.popupWindow?.dismiss()
                    // The flag is cleared only if dismiss did not throw; any failure is logged,
                    // not rethrown.
                    fragment.isPopupShowing = false
                } catch (e: Exception) {
                    ErrorLogger.logError("showPopupMenu: ", e.message, "TAG")
                }
            }
        }
    }
}
