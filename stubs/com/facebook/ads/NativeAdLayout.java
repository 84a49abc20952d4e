// Stand-in for Facebook Audience Network (needs Facebook's ad servers): nothing loads, no ad shows, ad views stay empty.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The native ad's container view: a plain FrameLayout that keeps whatever the layout puts in it. */
public final class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
