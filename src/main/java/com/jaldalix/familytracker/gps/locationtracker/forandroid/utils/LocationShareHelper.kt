/*
 * Holds the nullable callbacks that turn location sharing on and off, and posts or clears a notice
 * about stopped sharing. The location_share_flag preference chooses the path: off clears the
 * notice, on builds it. When built, the notice posts under one fixed id with a tap action chosen
 * by Android version. Callers invoke the hooks with safe calls, so an unset hook does nothing.
 * openUrl is a separate helper that opens a link from any context.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.utils

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.HomeActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.receiver.NotificationTrigerReceiver

/**
 * The location-sharing hooks of the circle screens. HomeActivity, which shares the location while
 * it runs, sets [onEnable] and [onDisable]; the settings screens call them and set [onAlways].
 */
object LocationShareHelper {
    private const val CHANNEL_ID = "location_sharing"
    /**
     * Serves as both the notification id and the PendingIntent request code, so each new notice
     * replaces the last one and its PendingIntent.
     */
    private const val NOTIFICATION_ID = 34

    /** Starts sharing this device's location. */
    @JvmField
    var onEnable: (() -> Unit)? = null

    /** Stops sharing this device's location. */
    @JvmField
    var onDisable: (() -> Unit)? = null

    /** Runs after sharing was turned on or off. */
    @JvmField
    var onAlways: (() -> Unit)? = null

    /**
     * Checks only fine location, so a grant of coarse location alone counts as not granted.
     */
    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Runs when sharing stops or the sharing screen goes away. While the sharing flag is still on
     * (the screen was closed), it tells the user that the location is no longer shared; a tap
     * brings the app back. Once sharing was turned off on purpose, that notice is cleared.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun notifySharingStopped(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        // A missing flag reads as false, so the notice is cancelled.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("location_share_flag", false)) {
            manager.cancel(NOTIFICATION_ID)
            return
        }
        // With notifications blocked, nothing is posted and no channel is created.
        if (!manager.areNotificationsEnabled()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not change it, so this is safe to repeat
            // on every call.
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.sharing_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // FLAG_IMMUTABLE exists from Android 6 and is required for PendingIntents from Android 12
        // on. UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        // For example, on Android 11 a tap reaches NotificationTrigerReceiver with the
        // NOTIFICATION_INTENT extra set. On Android 12 or later, a tap starts HomeActivity
        // directly.
        val tap = if (canReopenFromNotification()) {
            PendingIntent.getBroadcast(
                context, NOTIFICATION_ID,
                Intent(context, NotificationTrigerReceiver::class.java).putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT"),
                flags
            )
        } else {
            PendingIntent.getActivity(context, NOTIFICATION_ID, Intent(context, HomeActivity::class.java), flags)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle(context.getString(R.string.sharing_stopped_title))
            .setContentText(context.getString(R.string.sharing_stopped_text))
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()
        try {
            // The SecurityException is caught so the caller continues normally.
            manager.notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            // Notifications not permitted: nothing to show.
        }
    }

    /**
     * Whether the notification's receiver may close the system dialogs and start an activity:
     * below Android 12, which forbids both from a notification's broadcast.
     */
    @JvmStatic
    fun canReopenFromNotification(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.S

    @JvmStatic
    fun openUrl(context: Context, url: String) {
        // NEW_TASK lets this start from a non-activity context. With no app for the Uri,
        // startActivity throws ActivityNotFoundException, and it is not caught here.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
