/*
 * Completes the linking of a guest Firebase account to a Facebook credential. On success the
 * linked user's uid, display name and photo become an FLUser that goes through the shared
 * save-and-route step, and guest_login is cleared; on failure LoginActivity falls back to a plain
 * Facebook sign-in with the same token and credential. The file also holds batteryLevel, the
 * battery read used by both this listener and the guest login.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Context
import android.os.BatteryManager
import app.profile.UserUtils
import com.facebook.AccessToken
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/** The guest account, now linked to Facebook: saved like a fresh provider sign-in. */
class LinkCompleteListener(
    private val activity: LoginActivity,
    private val token: AccessToken,
    private val credential: AuthCredential
) : OnCompleteListener<AuthResult> {
    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            Timber.tag("fb--").w("linkWithCredential:success")
            val user = task.result?.user
            val uid = user?.uid
            val fl_user = FLUser(
                user_name = UserUtils.encryptMessage(uid.toString(), user?.displayName.toString()),
                user_id = uid,
                user_profile = user?.photoUrl.toString(),
                user_address = activity.userAddress,
                battery_percent = UserUtils.encryptBatteryLevel(batteryLevel(activity), uid.toString())
            )
            // Cleared before saving, so the account is no longer treated as a guest and the logout
            // button asks for a confirmation again.
            FlagStore(activity).putBoolean("guest_login", false)
            LoginActivity.saveUserToDatabase(activity, uid, fl_user)
        } else {
            Timber.tag("fb--").w("linkWithCredential:failure%s", task.exception)
            LoginActivity.signInWithFacebookFallback(activity, token, credential)
        }
    }
}

/**
 * Remaining battery as a percentage of capacity, e.g. 57 for 57%; it is encrypted per uid before
 * being stored. BatteryManager returns Integer.MIN_VALUE where the property is not supported.
 */
internal fun batteryLevel(context: Context): Int =
    (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
