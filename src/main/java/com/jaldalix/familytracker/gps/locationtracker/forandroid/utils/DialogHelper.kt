/*
 * Holds at most one dialog for an activity. All the create aliases rebuild it. All the show
 * aliases skip a finishing activity and a dialog that is already on screen.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.utils

import android.app.Activity
import android.app.Dialog

/** One dialog of an activity: a layout shown in a Dialog of the given style. */
class DialogHelper(private val activity: Activity) {
    @JvmField
    var dialog: Dialog? = null

    /** Builds the dialog anew; one this helper built before is dismissed first. */
    fun create(layoutRes: Int, styleRes: Int) {
        // Hides the old dialog before the field is replaced, so it cannot stay on screen with no
        // reference left to it.
        dismiss()
        dialog = Dialog(activity, styleRes).apply { setContentView(layoutRes) }
    }

    fun setup(layoutRes: Int, styleRes: Int) = create(layoutRes, styleRes)

    fun buildDialog(layoutRes: Int, styleRes: Int) = create(layoutRes, styleRes)

    fun createDialog(layoutRes: Int, styleRes: Int) = create(layoutRes, styleRes)

    fun show() {
        val current = dialog ?: return
        // Showing a dialog for a finishing activity can fail with a window error, and a dialog
        // that is already showing is not shown again.
        if (!activity.isFinishing && !current.isShowing) current.show()
    }

    fun showDialog() = show()

    fun dismiss() {
        val current = dialog ?: return
        if (current.isShowing) current.dismiss()
    }
}
