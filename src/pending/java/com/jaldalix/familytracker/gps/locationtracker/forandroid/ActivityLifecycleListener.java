package com.jaldalix.familytracker.gps.locationtracker.forandroid;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import b0.a.a;

import com.facebook.internal.t_2;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.HomeActivity;

import x.q.c.h;

/**
 * Only the destruction of a HomeActivity triggers any work. The other callbacks only check their
 * arguments.
 */
public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity p0, Bundle p1) {
        // A null argument is passed to h.f by parameter name and then ends in a
        // NullPointerException.
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
    }

    @Override
    public void onActivityStarted(Activity p0) {
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
    }

    @Override
    public void onActivityResumed(Activity p0) {
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
    }

    @Override
    public void onActivityPaused(Activity p0) {
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
    }

    @Override
    public void onActivityStopped(Activity p0) {
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity p0, Bundle p1) {
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
        // This callback also rejects a null Bundle.
        if (p1 == null) {
            h.f("p1");
            throw null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity p0) {
        if (p0 == null) {
            h.f("p0");
            throw null;
        }
        // Other activity types are ignored on destroy.
        if (p0 instanceof HomeActivity) {
            a.a("testinga---").a("onDEstroy");
            t_2.c(p0);
        }
    }
}
