package app.member

import android.app.Dialog

/** Closes the add-member dialog once a join by family code has been handled (kind 3: that dialog). */
class AddMemberQuickAction(private val dialog: Dialog, private val kind: Int) : () -> Unit {
    override fun invoke() {
        if (dialog.isShowing) dialog.dismiss()
    }
}
