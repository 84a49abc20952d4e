/*
 * Handles clicks for a UserLocationFragment's popup menu: kind 0 triggers the activity's back
 * navigation, and any other value dismisses the popup window.
 */
package app.locator

import android.view.View
import app.logging.ErrorLogger

class PopupMenuClickListener(val fragment: UserLocationFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> fragment.mainActivity.onBackPressed()
            else -> {
                try {
                    fragment.popupWindow?.dismiss()
                } catch (e: Exception) {
                    // Exceptions from dismissing are logged, not rethrown.
                    ErrorLogger.logError("showPopupMenu: ", e.message, "TAG")
                }
            }
        }
    }
}
