// Stand-in for Google Mobile Ads (needs Google's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.google.android.gms.ads;

/** The legacy full-screen ad; none is ever made or loaded here, so show() does nothing. */
public final class InterstitialAd {
    private AdListener adListener;

    private InterstitialAd() {}

    public boolean isLoaded() {
        return false;
    }

    public void show() {}

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
}
