// Stand-in for Google Mobile Ads (needs Google's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.google.android.gms.ads.formats;

/** A loaded native ad; only used as a type (no ad is ever loaded here). */
public abstract class UnifiedNativeAd {
    private UnifiedNativeAd() {}
}
