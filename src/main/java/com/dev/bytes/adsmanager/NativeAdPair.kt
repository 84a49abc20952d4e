/*
 * Holds up to one AdMob and one Facebook native ad and renders one of them into a holder,
 * preferring the AdMob ad. The view is inflated on the caller's thread, and an AdAttachTask is
 * posted to the holder to attach it.
 */
package com.dev.bytes.adsmanager

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.Keep
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.facebook.ads.NativeAd

@Keep
data class NativeAdPair(
    var nativeAM: UnifiedNativeAd? = null,
    var nativeFB: NativeAd? = null
){

    fun isLoaded() = nativeAM != null || nativeFB != null

    fun populate(context: Context,layoutRes : Int,holder: FrameLayout?){

        if (AdHelpers.isAdFree(context))return

        nativeAM?.let {
            val amViewContainer = AdHelpers.inflateAdMobNativeView(context,layoutRes)
            if (amViewContainer != null && holder != null)
                holder.post(AdAttachTask(0, amViewContainer, this ,holder))

        } ?: nativeFB?.let {
            val fbViewContainer = AdHelpers.inflateFbNativeLayout(context,layoutRes)
            if (fbViewContainer != null && holder != null)
                holder.post(AdAttachTask(1, fbViewContainer, this ,holder))
        }
    }
}
