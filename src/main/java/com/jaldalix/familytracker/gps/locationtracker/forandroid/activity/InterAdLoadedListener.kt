/*
 * Stores a loaded interstitial on the create-circle screen so it can be shown later;
 * InterAdFailedListener clears it again.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import com.dev.bytes.adsmanager.InterAdPair

/** Keeps the interstitial once it has loaded. */
class InterAdLoadedListener(private val activity: CreateCircleActivity) : (InterAdPair) -> Unit {
    override fun invoke(ad: InterAdPair) {
        activity.interAd = ad
    }
}
