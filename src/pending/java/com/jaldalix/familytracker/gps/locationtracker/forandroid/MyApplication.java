package com.jaldalix.familytracker.gps.locationtracker.forandroid;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;

import b.i.q_2;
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

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.m;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;

import java.util.ArrayList;
import java.util.HashMap;

import s.u.b_2;

import x.f;

public final class MyApplication extends b_2 {

    // Colour for each lowercase letter
    public static final HashMap<Character, Integer> letterColorMap = new HashMap<>(w0.a0(26));
    public static final Companion Companion = new Companion(null);

    static {
        // Exactly 26 entries, index 0 for 'a' up to 25 for 'z'. Uppercase letters, digits and
        // other characters get no entry, so looking them up returns null.
        x.f<Character, Integer>[] pairs = new f[26];
        pairs[0] = new x.f('a', Color.parseColor("#7FFFD4"));
        pairs[1] = new x.f('b', Color.parseColor("#000000"));
        pairs[2] = new x.f('c', Color.parseColor("#464646"));
        pairs[3] = new x.f('d', Color.parseColor("#efcae5"));
        pairs[4] = new x.f('e', Color.parseColor("#220f46"));
        pairs[5] = new x.f('f', Color.parseColor("#EEDC82"));
        pairs[6] = new x.f('g', Color.parseColor("#338709"));
        pairs[7] = new x.f('h', Color.parseColor("#a52a2a"));
        pairs[8] = new x.f('i', Color.parseColor("#00416A"));
        pairs[9] = new x.f('j', Color.parseColor("#e0d191"));
        pairs[10] = new x.f('k', Color.parseColor("#C3B091"));
        pairs[11] = new x.f('l', Color.parseColor("#FFFACD"));
        pairs[12] = new x.f('m', Color.parseColor("#022c42"));
        pairs[13] = new x.f('n', Color.parseColor("#FFDEAD"));
        pairs[14] = new x.f('o', Color.parseColor("#622b2d"));
        pairs[15] = new x.f('p', Color.parseColor("#FFC0CB"));
        pairs[16] = new x.f('q', Color.parseColor("#436b95"));
        pairs[17] = new x.f('r', Color.parseColor("#FF0000"));
        pairs[18] = new x.f('s', Color.parseColor("#C0C0C0"));
        pairs[19] = new x.f('t', Color.parseColor("#66023C"));
        pairs[20] = new x.f('u', Color.parseColor("#4b019c"));
        pairs[21] = new x.f('v', Color.parseColor("#339966"));
        pairs[22] = new x.f('w', Color.parseColor("#F5DEB3"));
        pairs[23] = new x.f('x', Color.parseColor("#738678"));
        pairs[24] = new x.f('y', Color.parseColor("#FFFF00"));
        pairs[25] = new x.f('z', Color.parseColor("#899ba9"));

        // Each letter appears only once, so no entry overwrites another.
        for(x.f<Character, Integer> element : pairs) {
            letterColorMap.put(element.f, element.g);
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before this receives the application.
        s.u.a.f(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializes the mobile ads SDK only once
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
                    b.k.b.c.d.r.f.p3("MobileAdsSettingManager initialization failed", e);
                }
            }
        }
        AudienceNetworkAds.initialize(this);
        b.k.c.d.g(this);
        q_2.r(this.getApplicationContext());
        m.a(this);
        // g must already be set, or onCreate stops here with a NullPointerException.
        if (v.a.a.a.f.g == null) {
            throw null;
        }
        ArrayList interceptors = new ArrayList<>();
        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
        // Calligraphy resolves this path inside the app's assets.
        String fontPath = "fonts/Roboto-Regular.ttf";

        configBuilder.setDefaultFontPath(fontPath).setFontAttrId(R.attr.fontPath);
        CalligraphyConfig config = configBuilder.build();
        interceptors.add(new CalligraphyInterceptor(config));
        // Picks the collection form by count: x.n.d.f when empty, w0.X for one element, x.n.b_2.e
        // for more. One interceptor is added above, so size is always 1 here.
        int size = interceptors.size();
        v.a.a.a.f.f_3 = new v.a.a.a.f(size != 0 ? size != 1 ? x.n.b_2.e(interceptors) : w0.X(interceptors.get(0)) : x.n.d.f,
                true, true, false, null);
        // Registered last, after every SDK and the font setup have run.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }

    public static final class Companion {
        public Companion(x.q.c.f constructorMarker) {
        }
    }
}
