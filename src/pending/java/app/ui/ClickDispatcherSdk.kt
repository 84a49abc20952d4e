/*
 * onClick dispatches on the type fixed at construction and casts context to the class that type
 * requires; the companion constants give the types names. TYPE_SHEET_DIALOG_OPEN is never matched
 * by name: 11, like any value other than 0, 8 and 9, reaches the else branch.
 */
package app.ui

// Click branches that R8 merged into ClickDispatcher: DivKit's floating action bar save (0), the
// Material text field's clear end icon (8), Vungle (9) and a library sheet dialog's popup list
// (every other type; SheetDialog is no app class), with their tags. Taken out of the app's class;
// nothing in the app builds them: they stay out of the build (see README).

import android.view.View
import app.common.ViewUtils
import app.dialogs.SheetDialog
import com.vungle.ads.L

class ClickDispatcherSdk(val context: Any, val type: Int) {
    fun onClick(view: View) {
        when (type) {
            TYPE_FAB_SAVE -> {
                val fab = context as FloatingActionBar
                fab.onSave.invoke()
            }
            TYPE_END_ICON_CLEAR -> {
                val delegate = context as com.google.android.material.textfield.c_2
                val editText = delegate.i
                // With no EditText attached the click is ignored, and q() runs only after the text
                // has been cleared.
                if (editText != null) {
                    // text may be null, and then nothing is cleared, but q() is still called
                    // because only editText is checked.
                    editText.text?.clear()
                    delegate.q()
                }
            }
            TYPE_VUNGLE_CLICK -> {
                L.c(context as L, view)
            }
            else -> {
                // The sheet state is applied only when a behavior exists. The list is then reset
                // to its first item after any headers before the popup shows.
                val dialog = context as SheetDialog
                val behavior = dialog.behavior
                if (behavior != null) ViewUtils.applySheetState(dialog, behavior)
                val popup = dialog.popup
                popup.listView?.setSelectionAfterHeaderView()
                // The popup is shown even when there is no behavior or no list view.
                popup.show()
            }
        }
    }

    companion object {
        const val TYPE_FAB_SAVE = 0
        const val TYPE_END_ICON_CLEAR = 8
        const val TYPE_VUNGLE_CLICK = 9
        const val TYPE_SHEET_DIALOG_OPEN = 11
    }
}
