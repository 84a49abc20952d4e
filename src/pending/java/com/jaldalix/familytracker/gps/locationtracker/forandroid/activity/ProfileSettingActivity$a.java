package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity;

import b.k.b.c.m.e;

import b0.a.a;

import x.q.c.h;

// Logs a failed profile image upload.
public final class ProfileSettingActivity$a implements e {
    /**
     * One shared instance is enough because the class holds no state.
     */
    public static final ProfileSettingActivity$a instance = new ProfileSettingActivity$a();

    @Override
    public final void d(Exception error) {
        // A null error throws rather than being logged.
        if (error == null) {
            h.f("it");
            throw null;
        }
        a.a("profile_activity-").a("error %s", error.getMessage());
    }
}
