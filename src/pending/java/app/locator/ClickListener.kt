package app.locator

import android.view.View
import common.FragmentCallback
import extensions.setUserInfoWithDefaults
import helpers.LogHelper

class ClickListener(val fragment: UserLocationFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            // Kind 0 passes the selected user with flag true; callback kinds 2 and 6 select their
            // handlers.
            0 -> fragment.setUserInfoWithDefaults(
                fragment.requireActivity(),
                fragment.selectedUser,
                true,
                UserInfoDialogCallback(fragment, 2),
                FragmentCallback(fragment, 6)
            )
            else -> {
                try {
                    fragment.popupWindow?.dismiss()
                    // Cleared only if dismiss did not throw; otherwise the flag stays set and the
                    // error is logged.
                    fragment.setPopupShowing(false)
                } catch (e: Exception) {
                    LogHelper.logError("showPopupMenu: ", e.message, "TAG")
                }
            }
        }
    }
}
