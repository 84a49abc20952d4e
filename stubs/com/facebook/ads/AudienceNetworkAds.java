// Stand-in for Facebook Audience Network (needs Facebook's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    /** Accepts the call: there is no ad service to start here. */
    public static void initialize(Context context) {}
}
