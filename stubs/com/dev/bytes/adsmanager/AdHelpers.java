// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// the banner loader and the helpers the library's ad pairs call.
package com.dev.bytes.adsmanager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public final class AdHelpers {
    private AdHelpers() {}

    /**
     * Whether the user has removed ads: the app's premium flag, the default preference keyed by
     * the value of its string resource is_premium (false when the app has no such resource).
     */
    public static boolean isAdFree(Context context) {
        int key = context.getResources().getIdentifier("is_premium", "string", context.getPackageName());
        return key != 0 && PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(key), false);
    }

    /** Asks for a banner into the container: none loads, so it stays empty. */
    public static void loadBanner(FrameLayout container, ADUnitType placement) {
        logAdEvent(container.getContext(), "banner", "not loaded");
    }

    /** Ad analytics go to the log only. */
    public static void logAdEvent(Context context, String name, String value) {
        Log.d("AdsManager", name + ": " + value);
    }

    /** Inflates an AdMob native-ad layout; null when its root is not a UnifiedNativeAdView. */
    public static UnifiedNativeAdView inflateAdMobNativeView(Context context, int layoutRes) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        return view instanceof UnifiedNativeAdView ? (UnifiedNativeAdView) view : null;
    }

    /** Inflates an Audience Network native-ad layout; null when its root is not a NativeAdLayout. */
    public static NativeAdLayout inflateFbNativeLayout(Context context, int layoutRes) {
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        return view instanceof NativeAdLayout ? (NativeAdLayout) view : null;
    }

    /** No ad is ever loaded here, so there is nothing to fill the view with. */
    public static void populateAdMobNative(UnifiedNativeAd ad, UnifiedNativeAdView view) {}

    /** No ad is ever loaded here, so there is nothing to fill the layout with. */
    public static void populateFbNative(NativeAd ad, NativeAdLayout layout) {}
}
