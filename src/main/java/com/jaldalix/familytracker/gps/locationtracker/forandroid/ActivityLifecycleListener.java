package com.jaldalix.familytracker.gps.locationtracker.forandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.LocationShareHelper;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.HomeActivity;

import timber.log.Timber;

/**
 * Only the destruction of a HomeActivity triggers any work. The other callbacks only check their
 * arguments.
 */
public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity p0, Bundle p1) {
        // A null argument ends in a NullPointerException naming the parameter.
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
    }

    @Override
    public void onActivityStarted(Activity p0) {
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
    }

    @Override
    public void onActivityResumed(Activity p0) {
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
    }

    @Override
    public void onActivityPaused(Activity p0) {
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
    }

    @Override
    public void onActivityStopped(Activity p0) {
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity p0, Bundle p1) {
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
        // This callback also rejects a null Bundle.
        if (p1 == null) {
            throw new NullPointerException("p1");
        }
    }

    @Override
    public void onActivityDestroyed(Activity p0) {
        if (p0 == null) {
            throw new NullPointerException("p0");
        }
        // Other activity types are ignored on destroy.
        if (p0 instanceof HomeActivity) {
            Timber.tag("testinga---").d("onDEstroy");
            LocationShareHelper.notifySharingStopped(p0);
        }
    }
}
