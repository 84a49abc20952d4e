/*
 * Reacts to activity lifecycle events for the whole app, as registered in MyApplication.onCreate.
 * Most callbacks do nothing beyond rejecting a null activity. The only real work comes when a
 * HomeActivity is destroyed: it logs a debug line and has LocationShareHelper report that location
 * sharing stopped. The class keeps no state, so one instance serves every activity.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.HomeActivity;

import timber.log.Timber;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A null argument ends in a NullPointerException naming the parameter.
        if (activity == null) {
            throw new NullPointerException("activity");
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        // The saved-state bundle is checked too, so a null bundle throws with its own parameter
        // name.
        if (outState == null) {
            throw new NullPointerException("outState");
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity");
        }
        // The check is by type, so destroying a subclass of HomeActivity also ends sharing, while
        // other screens closing do not.
        if (activity instanceof HomeActivity) {
            Timber.tag("testinga---").d("onDEstroy");
            // The destroyed activity itself is passed along.
            LocationShareHelper.notifySharingStopped(activity);
        }
    }
}
