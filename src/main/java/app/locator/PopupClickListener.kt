/*
 * Routes clicks on the BeLocatedFragment: kind 0 dismisses its popup window and logs any
 * exception, and every other kind clears the search input.
 */
package app.locator

import app.logging.ErrorLogger
import android.view.View

class PopupClickListener(private val fragment: BeLocatedFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> dismissPopupMenu(fragment)
            else -> resetSearchInput(fragment)
        }
    }
}

private fun dismissPopupMenu(fragment: BeLocatedFragment) {
    try {
        // When popupWindow is null, nothing is dismissed.
        fragment.popupWindow?.dismiss()
    } catch (e: Exception) {
        ErrorLogger.e("showPopupMenu: ", e.message, "TAG")
    }
}

private fun resetSearchInput(fragment: BeLocatedFragment) {
    fragment.searchInput?.setText("")
}
