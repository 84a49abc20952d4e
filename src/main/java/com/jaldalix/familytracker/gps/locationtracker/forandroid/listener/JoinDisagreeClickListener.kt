/*
 * Dismisses the join screen's dialog. Nothing happens when the dialog was never built or is not
 * showing.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCircleActivity

/** The consent dialog's "disagree" on the join screen: closes it. */
class JoinDisagreeClickListener(private val activity: JoinCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.dialogHelper.dismiss()
}
