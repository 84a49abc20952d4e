/*
 * Groups stateless helpers for the Settings screen, each working in the activity it is given.
 * buildAppInfo formats package and device details as three lines. cropUserProfile only launches a
 * get-content intent for images through the caller's launcher. logoutUserConfirmation tears the
 * session down once the user confirms.
 */
package app.locator

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import app.profile.PrefsHelper
import com.google.firebase.auth.FirebaseAuth
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService

/** The Settings screen's helpers: the report's app info, the image picker and the logout. */
object AppUtil {
    /** App and device details appended below the line of a support e-mail. */
    fun buildAppInfo(activity: Activity): String {
        // versionName is nullable, and a null prints as the word null in the text.
        val info = activity.packageManager.getPackageInfo(activity.packageName, 0)
        return "App: ${activity.packageName} ${info.versionName}\n" +
            "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})\n" +
            "Device: ${Build.MANUFACTURER} ${Build.MODEL}"
    }

    /** Opens the image picker; the launcher hands the picked image to the crop. */
    fun cropUserProfile(activity: Activity, launcher: ActivityResultLauncher<Intent>?) {
        // A null launcher means nothing is opened.
        launcher?.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
    }

    /** Asks first; then ends the session, stops the uploads and goes back to the sign-in screen. */
    fun logoutUserConfirmation(activity: MainActivity?) {
        // With no activity there is nothing to show the dialog on, so the call does nothing.
        if (activity == null) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.logout)
            .setMessage(R.string.logout_message)
            .setPositiveButton(R.string.ok) { _, _ ->
                activity.stopService(Intent(activity, LocationUpdatesService::class.java))
                FirebaseAuth.getInstance().signOut()
                PrefsHelper.get(activity).remove("user_id")
                PrefsHelper.get(activity).remove("current_user")
                PrefsHelper.get(activity).remove("login_flag_new")
                activity.startActivity(Intent(activity, GuestLogin::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
