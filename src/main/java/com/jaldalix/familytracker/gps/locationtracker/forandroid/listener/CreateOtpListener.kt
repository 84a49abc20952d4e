/*
 * Looks up a completed code with a one-time read, so later changes to that token do not fire the
 * listener again.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCreateActivity
import com.mukesh.OnOtpCompletionListener

/** A whole code typed on the join-or-create screen: looked up once in tokens. */
class CreateOtpListener(private val activity: JoinCreateActivity) : OnOtpCompletionListener {
    override fun onOtpCompleted(otp: String) {
        // The code is uppercased so that lower-case typing finds the same key. The answer goes to
        // TokenLookupListener along with this screen's dialog helper.
        activity.tokensRef.child(otp.uppercase())
            .addListenerForSingleValueEvent(TokenLookupListener(activity, activity.dialogHelper))
    }
}
