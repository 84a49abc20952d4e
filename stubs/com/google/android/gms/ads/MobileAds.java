// Stand-in for Google Mobile Ads (needs Google's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {}

    /** Accepts the call: there is no ad service to start here. */
    public static void initialize(Context context) {}
}
