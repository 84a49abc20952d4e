/*
 * Closes the given dialog on a click; type 0 and every other type do the same dismiss.
 */
package app.locator

import android.app.Dialog

class DeleteDialogClickListener(private val dialog: Dialog, private val type: Int) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        when (type) {
            0 -> dialog.dismiss()
            else -> dialog.dismiss()
        }
    }
}
