/*
 * Passes a completed code, uppercased so lower-case typing matches, to the join screen's static
 * checkToken, which does the lookup.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCircleActivity
import com.mukesh.OnOtpCompletionListener

/** A whole code typed on the join screen: looked up in tokens. */
class JoinOtpListener(private val activity: JoinCircleActivity) : OnOtpCompletionListener {
    override fun onOtpCompleted(otp: String) = JoinCircleActivity.checkToken(activity, otp.uppercase())
}
