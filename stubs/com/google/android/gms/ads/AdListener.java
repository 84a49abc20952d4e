// Stand-in for Google Mobile Ads (needs Google's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.google.android.gms.ads;

/** Ad event callbacks; no ad loads here, so none of them is ever called. */
public abstract class AdListener {
    public void onAdClosed() {}
}
