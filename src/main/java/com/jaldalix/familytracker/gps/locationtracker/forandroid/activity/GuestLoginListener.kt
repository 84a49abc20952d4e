/*
 * Signs the user in anonymously through Firebase Auth and, on success, builds an FLUser for the
 * device and passes it to the same save-and-route step the provider sign-ins use. The flags set
 * here (sign_in_click_flag, guest_login) are what the sign-in failure path and the logout button
 * read to tell a click-started sign-in and a guest account apart.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.os.Build
import android.view.View
import android.widget.Toast
import app.profile.UserUtils
import com.google.firebase.auth.FirebaseAuth
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import timber.log.Timber

/** Continue as guest: an anonymous Firebase user, saved and routed like a provider sign-in. */
class GuestLoginListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Set before the asynchronous sign-in starts; signInFailed clears it again if the attempt
        // fails.
        FlagStore(activity).putBoolean("sign_in_click_flag", true)
        activity.showLoading()
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(activity) { task ->
            val uid = task.result?.user?.uid
            if (task.isSuccessful && uid != null) {
                FlagStore(activity).putBoolean("guest_login", true)
                // A guest has no provider name, so the device brand and model, encrypted with the
                // uid, are stored as the user name; the battery level is encrypted with the same
                // uid.
                val fl_user = FLUser(
                    user_name = UserUtils.encryptMessage(uid, Build.BRAND + " " + Build.MODEL),
                    device_name = Build.MODEL,
                    user_id = uid,
                    user_address = activity.userAddress,
                    battery_percent = UserUtils.encryptBatteryLevel(batteryLevel(activity), uid)
                )
                LoginActivity.saveUserToDatabase(activity, uid, fl_user)
            } else {
                Timber.tag("fb--").w("signInAnonymously:failure %s", task.exception)
                activity.signInFailed()
                Toast.makeText(activity, "Authentication failed.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
