package app.locator

import android.app.Dialog
import android.view.View

/**
 * Dismisses [dialog] when clicked. [kind] 0 is used for the delete confirmation dialog,
 * any other value for the invalid code dialog.
 */
class DialogDismissListener(val dialog: Dialog, val kind: Int) : View.OnClickListener {
    /**
     * Every kind dismisses the same way; the clicked view is ignored.
     */
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
