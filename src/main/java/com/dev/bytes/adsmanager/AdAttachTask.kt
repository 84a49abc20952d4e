/*
 * A Runnable, posted to the container's thread, that fills an inflated native ad view from a
 * NativeAdPair and puts that view into the container.
 */
package com.dev.bytes.adsmanager

import android.view.View
import android.widget.FrameLayout
import com.facebook.ads.NativeAdLayout
import com.google.android.gms.ads.formats.UnifiedNativeAdView

// Puts an inflated native ad view into its container: kind 0 is the AdMob ad, otherwise the Facebook ad.
internal class AdAttachTask(private val kind : Int, private val view : Any?, private val pair: NativeAdPair, private val container: FrameLayout) :Runnable {

    override fun run() {
            // The casts and the !! calls below need a matching pair: kind 0 must come with a
            // UnifiedNativeAdView and a non-null nativeAM, as populate posts them.
            if (kind == 0){
                view as UnifiedNativeAdView
                // Clearing the container first leaves only this ad in it.
                container.removeAllViews()
                AdHelpers.populateAdMobNative(pair.nativeAM!!, view)
                container.addView(view)
                container.visibility = View.VISIBLE
            }else {
                view as NativeAdLayout
                container.removeAllViews()
                AdHelpers.populateFbNative(pair.nativeFB!!, view)
                container.addView(view)
                container.visibility = View.VISIBLE
            }
    }
}
