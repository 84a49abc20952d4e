/*
 * Starts the location-tracking foreground service when the device reports boot completion;
 * LocationUpdatesService also registers an instance of this receiver at runtime for that same
 * action.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.receiver

import androidx.core.content.ContextCompat
import app.logging.ErrorLogger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log

import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService

class OnBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.e("OnBootReceiver", "onReceive called ${intent.action}")
        // A null or empty action skips all work.
        if (!TextUtils.isEmpty(intent.action)) {
            if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
                //start-service when boot completed
                try {
                    // The service's onCreate promotes itself to the foreground, which Android
                    // requires after a start through startForegroundService.
                    ContextCompat.startForegroundService(context, Intent(context, LocationUpdatesService::class.java))
                } catch (e: Exception) {
                    // Only the exception's message is logged, and onReceive then returns normally.
                    ErrorLogger.logError("StartServiceOnBootReceiver error : ", e.message, "OnBootReceiver")
                }
            }
        }
    }
}
