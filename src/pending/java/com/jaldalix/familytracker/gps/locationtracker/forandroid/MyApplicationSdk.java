/*
 * Two startup routines run with this as the application. initializeMobileAds works under the lock
 * kk2.c().a and, only while c is false, creates oa's shared instance if needed and calls b on it,
 * sets c, calls k2 and initialize on b_4, hands b_4 a jk2 completion callback, sends a request
 * configuration when one was set and may leave an lk2 in f_3. A RemoteException inside that block
 * is logged, never thrown. initViewPump throws when the static g is unset, and otherwise stores in
 * f_3 a new f built from a one-item interceptor list.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid;

// SDK code that was inlined into MyApplication.onCreate and that the app now reaches through one
// real call each: the Google Mobile Ads SDK initialisation (now MobileAds.initialize(this)) and
// ViewPump's builder and init (now ViewPump.init(ViewPump.builder().addInterceptor(...).build())).
// Nothing in the app calls it: it stays out of the build (see README).

import android.app.Application;
import android.os.RemoteException;
import b.k.b.c.a.o;
import b.k.b.c.e.d;
import b.k.b.c.g.a.bj2;
import b.k.b.c.g.a.el2;
import b.k.b.c.g.a.i;
import b.k.b.c.g.a.jk2;
import b.k.b.c.g.a.kk2;
import b.k.b.c.g.a.lk2;
import b.k.b.c.g.a.oa;
import b.k.b.c.g.a.s_2;
import b.k.b.c.g.a.ta;
import b.k.b.c.g.a.yh2;
import b.k.c.l.d0.a.w0;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;

/** Stands for MyApplication: {@code this} below is the application, as it was in MyApplication.onCreate. */
final class MyApplicationSdk extends Application {

    /** The inlined body of MobileAds.initialize(this). */
    void initializeMobileAds() {
        kk2 settingManager = kk2.c();
        // The lock, together with the check on c, keeps this block from running twice. c is set
        // before the service calls below, so a RemoteException thrown after that point still
        // leaves c set, and the block is not run again.
        synchronized (settingManager.a) {
            if (!settingManager.c) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    // Creates the shared instance on first use, so b is never called on null.
                    if (oa.b_4 == null) {
                        oa.b_4 = new oa();
                    }
                    oa.b_4.b(this, null);
                    // An exception thrown here or earlier leaves c false, so a later call runs the
                    // whole block again.
                    settingManager.b(this);
                    settingManager.c = true;
                    settingManager.b_4.k2(new ta());
                    settingManager.b_4.initialize();
                    bj2 adsService = settingManager.b_4;
                    jk2 initCallback = new jk2(settingManager, this);
                    adsService.R7(null, new d<>(initCallback));
                    // Skipped when both fields are still -1. Otherwise the configuration is sent
                    // to the service.
                    if (settingManager.e.a != -1 || settingManager.e.b != -1) {
                        o requestConfiguration = settingManager.e;
                        try {
                            if (false) {
                                throw (RemoteException) null;
                            }
                            // This call has its own catch, so a failure to send the configuration
                            // is logged and the rest of the setup still runs.
                            settingManager.b_4.y7(new el2(requestConfiguration));
                        } catch (RemoteException ex) {
                            b.k.b.c.d.r.f.j3("Unable to set request configuration parcel.", ex);
                        }
                    }
                    s_2.a(this);
                    i<Boolean> initFlag = s_2.v2;
                    // When the flag is off and a() does not end in "0", an lk2 is stored in f_3
                    // and a notice is logged.
                    if (!yh2.j.f.a(initFlag).booleanValue() && !settingManager.a().endsWith("0")) {
                        b.k.b.c.d.r.f.I3("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        settingManager.f_3 = new lk2(settingManager);
                    }
                } catch (RemoteException e) {
                    // Only RemoteException is caught; any other exception leaves the synchronized
                    // block, which releases the lock, and reaches the caller.
                    b.k.b.c.d.r.f.p3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
    }

    /** The inlined body of ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build()). */
    void initViewPump(CalligraphyConfig config) {
        // g must already be set, or onCreate stops here with a NullPointerException.
        if (v.a.a.a.f.g == null) {
            throw null;
        }
        ArrayList interceptors = new ArrayList<>();
        interceptors.add(new CalligraphyInterceptor(config));
        // Picks the collection form by count: x.n.d.f when empty, w0.X for one element, x.n.b_2.e
        // for more. One interceptor is added above, so size is always 1 here.
        int size = interceptors.size();
        // Each call replaces whatever f_3 held, so a second call drops the first interceptor list.
        v.a.a.a.f.f_3 = new v.a.a.a.f(size != 0 ? size != 1 ? x.n.b_2.e(interceptors) : w0.X(interceptors.get(0)) : x.n.d.f,
                true, true, false, null);
    }
}
