/*
 * Drops the stored interstitial once it closes or fails to load; only a finished circle creation
 * (code set) moves on to Home.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

/** The interstitial is over (closed or not loaded): dropped; after a creation, on to Home. */
class InterAdFailedListener(private val activity: CreateCircleActivity) : () -> Unit {
    override fun invoke() {
        activity.interAd = null
        if (activity.code != null) goHomeAfterCreate(activity)
    }
}
