// Stand-in for Google Mobile Ads (needs Google's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.google.android.gms.ads;

/** A banner size; only used as a type (no banner is ever made here). */
public final class AdSize {
    private AdSize() {}
}
