/*
 * Logout button handler shared by several screens through BaseActivity. A guest account skips the
 * dialog and opens LoginActivity; any other user gets a confirmation built on dialog_logout, and
 * only its yes button runs signOut. signOut clears both login providers and the stored progress
 * and circle prefs, then restarts the app at StartActivity.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import com.facebook.login.LoginManager
import com.google.firebase.auth.FirebaseAuth
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.DialogHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper

/**
 * Logout (or, for a guest, sign in): a guest goes to the sign-in screen; a signed-in user, after
 * a confirmation, is signed out (Facebook and Firebase), the onboarding and circle prefs are reset,
 * location sharing stops and the app starts over at StartActivity.
 */
class LogoutClickListener @JvmOverloads constructor(
    private val activity: BaseActivity,
    // The settings screen's own dialog, which its onDestroy dismisses.
    private val dialogHelper: DialogHelper = (activity as? SettingActivity)?.logoutDialog ?: DialogHelper(activity)
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // guest_login is set by the guest sign-in and cleared once a guest links Facebook.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("guest_login", false)) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            return
        }
        dialogHelper.create(R.layout.dialog_logout, R.style.CustomDialogWithMargin)
        val dialog = dialogHelper.dialog
        dialog?.findViewById<TextView>(R.id.textView10)?.text = activity.getString(R.string.logout)
        dialog?.findViewById<TextView>(R.id.textView11)?.text = activity.getString(R.string.logout_alert)
        dialog?.findViewById<TextView>(R.id.btn_no)?.text = activity.getString(R.string.cancel)
        dialog?.findViewById<TextView>(R.id.btn_no)?.setOnClickListener { dialogHelper.dismiss() }
        dialog?.findViewById<TextView>(R.id.btn_yes)?.text = activity.getString(R.string.logout)
        dialog?.findViewById<TextView>(R.id.btn_yes)?.setOnClickListener {
            dialogHelper.dismiss()
            signOut()
        }
        dialogHelper.show()
    }

    private fun signOut() {
        LoginManager.getInstance().logOut()
        FirebaseAuth.getInstance().signOut()
        val flags = FlagStore(activity)
        // Every progress flag and circle key is reset, so the next user starts with no remembered
        // onboarding steps and no current circle.
        flags.putBoolean("permission_activity_flag", false)
        flags.putBoolean("profile_activity_flag", false)
        flags.putBoolean("login_flag", false)
        flags.putBoolean("start_flag", false)
        flags.putBoolean("location_share_flag", false)
        flags.putString("current_circle", "")
        flags.putString("current_circle_code", "")
        flags.putString("current_circle_name", "")
        // Stops location sharing through the hook HomeActivity set; a null hook is skipped.
        LocationShareHelper.onDisable?.invoke()
        // CLEAR_TASK together with NEW_TASK drops every screen of the old task, so back cannot
        // return to a signed-in screen; finishAffinity also finishes this activity's stack.
        activity.startActivity(
            Intent(activity, StartActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        )
        activity.finishAffinity()
    }
}
