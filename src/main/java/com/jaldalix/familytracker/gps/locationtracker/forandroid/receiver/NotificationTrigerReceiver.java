/*
 * Handles a broadcast only when its "NOTIFICATION_INTENT" extra holds that same string. When
 * LocationShareHelper.canReopenFromNotification() allows it, the receiver asks the system to close
 * open system dialogs. It then saves a true flag under that key through FlagStore and starts
 * HomeActivity as a new, cleared task.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore;

import timber.log.Timber;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationTrigerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = null;
        if (intent != null) {
            action = intent.getStringExtra(
                    "NOTIFICATION_INTENT"
            );
        }

        // A null intent, a missing extra, or another value all end here without any
        // effect.
        if (action == null || !Intrinsics.areEqual(
                action,
                "NOTIFICATION_INTENT"
        )) return;

        Timber.tag("home_activity-").d("BroadcastReceiver");
        if (LocationShareHelper.canReopenFromNotification()) {
            Intent it = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            // A null context throws a NullPointerException here, before any broadcast is sent or
            // the flag is saved.
            if (context == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            context.sendBroadcast(it);
            // The flag is saved before HomeActivity starts, so that screen can already read it.
            new FlagStore(context).putBoolean(
                    "NOTIFICATION_INTENT",
                    true
            );
            Intent notifyIntent = new Intent(context, HomeActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TASK
            // removes any activities already in that task.
            notifyIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            context.startActivity(notifyIntent);
        }


    }
}
