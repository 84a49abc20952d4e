// Stand-in for Facebook Audience Network (needs Facebook's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.facebook.ads;

/** A banner size; only used as a type (no banner is ever made here). */
public final class AdSize {
    private AdSize() {}
}
