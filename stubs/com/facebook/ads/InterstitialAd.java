// Stand-in for Facebook Audience Network (needs Facebook's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.facebook.ads;

/** A full-screen ad; none is ever made or loaded here. */
public final class InterstitialAd {
    private InterstitialAd() {}

    public boolean isAdLoaded() {
        return false;
    }

    /** Returns whether the ad was shown: never. */
    public boolean show() {
        return false;
    }
}
