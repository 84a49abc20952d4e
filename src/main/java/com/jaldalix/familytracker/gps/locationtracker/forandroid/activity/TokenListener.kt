/*
 * Logs the Firebase instance-id token under the fb-- tag once it has been fetched, alongside the
 * other sign-in logs.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import timber.log.Timber

/** The messaging token of this install, logged like the other sign-in diagnostics. */
class TokenListener(@Suppress("UNUSED_PARAMETER") activity: LoginActivity) : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(result: InstanceIdResult) {
        Timber.tag("fb--").i("token %s", result.token)
    }
}
