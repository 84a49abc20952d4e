// Stand-in for Google Mobile Ads (needs Google's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The native ad's container view: a plain FrameLayout that keeps whatever the layout puts in it. */
public final class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
