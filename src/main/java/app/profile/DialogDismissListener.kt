/*
 * When the dialog is dismissed, clears the shared UserUtils.profileUpdateAction and detaches the
 * given watcher, so later typing no longer recolors anything.
 */
package app.profile

import android.content.DialogInterface
import android.widget.EditText

class DialogDismissListener(
    private val editText: EditText?,
    private val textWatcher: HintColorTextWatcher
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        UserUtils.profileUpdateAction = null
        editText?.removeTextChangedListener(textWatcher)
    }
}
