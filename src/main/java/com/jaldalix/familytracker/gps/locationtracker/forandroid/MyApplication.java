package com.jaldalix.familytracker.gps.locationtracker.forandroid;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import androidx.room.Room;

import app.profile.LocaleManager;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.firebase.FirebaseApp;
import com.jaldalix.familytracker.gps.locationtracker.forandroid.database.LocationDatabase;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.HashMap;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

/** The application class: SDK and font set-up, and what the screens and the service share. */
public final class MyApplication extends Application {

    // Colour for each lowercase letter
    public static final HashMap<Character, Integer> letterColorMap = new HashMap<>(MapsKt.mapCapacity(26));
    public static final Companion Companion = new Companion(null);

    /** The app's language (LanguageActivity saves the choice through it; every screen applies it). */
    public static LocaleManager localeManager;

    /** The local location history. */
    public LocationDatabase database;

    /** The location service's client, kept here so the service stops the same client it started. */
    public FusedLocationProviderClient fusedLocationClient;

    /** Whether the locator screen fetches the members when its view is created. */
    public boolean shouldFetchMembers = true;

    /** While set, the locator screen drops member updates. */
    public boolean ignoreMemberUpdates;

    static {
        // Exactly 26 entries, index 0 for 'a' up to 25 for 'z'. Uppercase letters, digits and
        // other characters get no entry, so looking them up returns null.
        Pair<Character, Integer>[] pairs = new Pair[26];
        pairs[0] = new Pair<>('a', Color.parseColor("#7FFFD4"));
        pairs[1] = new Pair<>('b', Color.parseColor("#000000"));
        pairs[2] = new Pair<>('c', Color.parseColor("#464646"));
        pairs[3] = new Pair<>('d', Color.parseColor("#efcae5"));
        pairs[4] = new Pair<>('e', Color.parseColor("#220f46"));
        pairs[5] = new Pair<>('f', Color.parseColor("#EEDC82"));
        pairs[6] = new Pair<>('g', Color.parseColor("#338709"));
        pairs[7] = new Pair<>('h', Color.parseColor("#a52a2a"));
        pairs[8] = new Pair<>('i', Color.parseColor("#00416A"));
        pairs[9] = new Pair<>('j', Color.parseColor("#e0d191"));
        pairs[10] = new Pair<>('k', Color.parseColor("#C3B091"));
        pairs[11] = new Pair<>('l', Color.parseColor("#FFFACD"));
        pairs[12] = new Pair<>('m', Color.parseColor("#022c42"));
        pairs[13] = new Pair<>('n', Color.parseColor("#FFDEAD"));
        pairs[14] = new Pair<>('o', Color.parseColor("#622b2d"));
        pairs[15] = new Pair<>('p', Color.parseColor("#FFC0CB"));
        pairs[16] = new Pair<>('q', Color.parseColor("#436b95"));
        pairs[17] = new Pair<>('r', Color.parseColor("#FF0000"));
        pairs[18] = new Pair<>('s', Color.parseColor("#C0C0C0"));
        pairs[19] = new Pair<>('t', Color.parseColor("#66023C"));
        pairs[20] = new Pair<>('u', Color.parseColor("#4b019c"));
        pairs[21] = new Pair<>('v', Color.parseColor("#339966"));
        pairs[22] = new Pair<>('w', Color.parseColor("#F5DEB3"));
        pairs[23] = new Pair<>('x', Color.parseColor("#738678"));
        pairs[24] = new Pair<>('y', Color.parseColor("#FFFF00"));
        pairs[25] = new Pair<>('z', Color.parseColor("#899ba9"));

        // Each letter appears only once, so no entry overwrites another.
        for(Pair<Character, Integer> element : pairs) {
            letterColorMap.put(element.getFirst(), element.getSecond());
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context is attached before this reads the saved language.
        localeManager = new LocaleManager(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initializes the mobile ads SDK only once
        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this.getApplicationContext());
        AppEventsLogger.activateApp(this);
        database = Room.databaseBuilder(this, LocationDatabase.class, "location_database").build();
        CalligraphyConfig.Builder configBuilder = new CalligraphyConfig.Builder();
        // Calligraphy resolves this path inside the app's assets.
        String fontPath = "fonts/Roboto-Regular.ttf";

        configBuilder.setDefaultFontPath(fontPath).setFontAttrId(R.attr.fontPath);
        CalligraphyConfig config = configBuilder.build();
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(config)).build());
        // Registered last, after every SDK and the font setup have run.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
        }
    }
}
