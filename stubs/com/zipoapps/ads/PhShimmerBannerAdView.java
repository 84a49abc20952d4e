// Stand-in for the ZipoApps premium helper's banner view (its ads need the ad networks' servers):
// no banner loads, so the view stays empty.
package com.zipoapps.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class PhShimmerBannerAdView extends FrameLayout {
    public PhShimmerBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
