// Stand-in for Facebook Audience Network (needs Facebook's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.facebook.ads;

/** A loaded native ad; only used as a type (no ad is ever loaded here). */
public final class NativeAd {
    private NativeAd() {}
}
