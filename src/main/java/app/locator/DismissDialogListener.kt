/*
 * Closes the given dialog on a click; the branches for type 0, type 1 and any other value all
 * dismiss it.
 */
package app.locator

import android.app.Dialog

class DismissDialogListener(private val dialog: Dialog, private val type: Int) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (type) {
            0 -> dialog.dismiss()
            1 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
