// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// the minimum time between two interstitials.
package com.dev.bytes.adsmanager;

public final class InterDelayTimer {
    private InterDelayTimer() {}

    /** No interstitial is ever shown here, so no delay is ever running. */
    public static boolean isDelaySpent() {
        return true;
    }
}
