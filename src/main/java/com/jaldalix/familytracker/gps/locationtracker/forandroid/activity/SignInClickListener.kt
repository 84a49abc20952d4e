/*
 * Starts Google sign-in from the login screen, and holds showLoading, the loader shown by every
 * sign-in path.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import android.view.ViewGroup
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.wang.avi.AVLoadingIndicatorView

/** Google sign-in: its result comes back to onActivityResult under request code 1122. */
class SignInClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Set before the sign-in screen opens; signInFailed clears it if the attempt ends without
        // a user.
        FlagStore(activity).putBoolean("sign_in_click_flag", true)
        activity.showLoading()
        // startActivityForResult is deprecated in AndroidX, so its warning is suppressed here.
        @Suppress("DEPRECATION")
        activity.startActivityForResult(activity.googleSignInClient.signInIntent, 1122)
    }
}

internal fun LoginActivity.showLoading() {
    findViewById<ViewGroup>(R.id.constraintLayout_avi).visibility = View.VISIBLE
    findViewById<AVLoadingIndicatorView>(R.id.avi).show()
}
