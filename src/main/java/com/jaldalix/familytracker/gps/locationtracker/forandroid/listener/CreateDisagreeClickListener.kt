/*
 * Dismisses the join-or-create screen's dialog through its helper. The helper does nothing when no
 * dialog was built or it is not showing.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCreateActivity

/** The consent dialog's "disagree" on the join-or-create screen: closes it. */
class CreateDisagreeClickListener(private val activity: JoinCreateActivity) : View.OnClickListener {
    override fun onClick(v: View?) = activity.dialogHelper.dismiss()
}
