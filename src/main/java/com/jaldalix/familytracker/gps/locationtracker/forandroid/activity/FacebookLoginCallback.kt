/*
 * Receives the Facebook login result for the login screen: a success hands the access token on to
 * LoginActivity's Firebase step, while a cancel or an error both end the sign-in as failed.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import timber.log.Timber

class FacebookLoginCallback(private val activity: LoginActivity) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        Timber.tag("fb--").d("facebook:onSuccess:%s", result)
        LoginActivity.handleFacebookAccessToken(activity, result.accessToken)
    }

    override fun onCancel() {
        Timber.tag("fb--").d("facebook:onCancel")
        // A cancel is handled like an error: the loader is hidden and sign_in_click_flag is
        // cleared.
        activity.signInFailed()
    }

    override fun onError(error: FacebookException) {
        Timber.tag("fb--").d("facebook:onError %s", error.message)
        activity.signInFailed()
    }
}
