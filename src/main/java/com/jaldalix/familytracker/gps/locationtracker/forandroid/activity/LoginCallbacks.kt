package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.app.Activity
import android.content.Context
import android.os.BatteryManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.profile.UserUtils
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.wang.avi.AVLoadingIndicatorView
import timber.log.Timber

// The sign-in screen's callbacks: provider results into Firebase Auth, then the user saved under
// users/<uid> and the screen routed on.

private fun LoginActivity.showLoading() {
    findViewById<ViewGroup>(R.id.constraintLayout_avi).visibility = View.VISIBLE
    findViewById<AVLoadingIndicatorView>(R.id.avi).show()
}

/** A sign-in that ended without a user: the loader goes and auto-routing is allowed again. */
internal fun LoginActivity.signInFailed() {
    FlagStore(this).putBoolean("sign_in_click_flag", false)
    hideLoading()
}

private fun batteryLevel(context: Context): Int =
    (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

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
            FlagStore(activity).putBoolean("guest_login", false)
            LoginActivity.saveUserToDatabase(activity, uid, fl_user)
        } else {
            Timber.tag("fb--").w("linkWithCredential:failure%s", task.exception)
            LoginActivity.signInWithFacebookFallback(activity, token, credential)
        }
    }
}

/**
 * users/<uid> read once: a known user goes home, a new one is written and goes on to the profile.
 * Either way the prefs the next screens read (user_id, fl_user) now hold this user.
 */
class SaveUserListener(
    private val activity: LoginActivity,
    private val userId: String?,
    private val flUser: FLUser
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        val store = FlagStore(activity)
        store.putString("user_id", userId)
        if (snapshot.exists()) {
            val saved = snapshot.getValue(FLUser::class.java) ?: flUser
            store.putString("fl_user", Gson().toJson(saved))
            LoginActivity.proceedToHome(activity)
        } else {
            snapshot.ref.setValue(flUser)
            store.putString("fl_user", Gson().toJson(flUser))
            LoginActivity.openProfile(activity, flUser)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.tag("fb--").w("save user cancelled %s", error.message)
        activity.signInFailed()
    }
}

/** The messaging token of this install, logged like the other sign-in diagnostics. */
class TokenListener(@Suppress("UNUSED_PARAMETER") activity: LoginActivity) : OnSuccessListener<InstanceIdResult> {
    override fun onSuccess(result: InstanceIdResult) {
        Timber.tag("fb--").i("token %s", result.token)
    }
}

class FacebookLoginCallback(private val activity: LoginActivity) : FacebookCallback<LoginResult> {
    override fun onSuccess(result: LoginResult) {
        Timber.tag("fb--").d("facebook:onSuccess:%s", result)
        LoginActivity.handleFacebookAccessToken(activity, result.accessToken)
    }

    override fun onCancel() {
        Timber.tag("fb--").d("facebook:onCancel")
        activity.signInFailed()
    }

    override fun onError(error: FacebookException) {
        Timber.tag("fb--").d("facebook:onError %s", error.message)
        activity.signInFailed()
    }
}

/** Google sign-in: its result comes back to onActivityResult under request code 1122. */
class SignInClickListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        FlagStore(activity).putBoolean("sign_in_click_flag", true)
        activity.showLoading()
        @Suppress("DEPRECATION")
        activity.startActivityForResult(activity.googleSignInClient.signInIntent, 1122)
    }
}

/** Continue as guest: an anonymous Firebase user, saved and routed like a provider sign-in. */
class GuestLoginListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        FlagStore(activity).putBoolean("sign_in_click_flag", true)
        activity.showLoading()
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(activity) { task ->
            val uid = task.result?.user?.uid
            if (task.isSuccessful && uid != null) {
                FlagStore(activity).putBoolean("guest_login", true)
                val fl_user = FLUser(
                    user_name = UserUtils.encryptMessage(uid, ""),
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

/**
 * Back on the sign-in screen: opened over another screen (a guest signing in from home) it goes
 * back there; as the first screen it sends the app to the background, keeping the screen.
 */
object BackPressHandler {
    fun handle(activity: Activity) {
        if (activity.isTaskRoot) activity.moveTaskToBack(true) else activity.finish()
    }
}
