/*
 * Dismisses the shared dialogHelper; no circle is created and the name field is left as typed.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View

/** The consent dialog's "disagree": closes it. */
class DialogNoClickListener(private val activity: CreateCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.dialogHelper.dismiss()
}
