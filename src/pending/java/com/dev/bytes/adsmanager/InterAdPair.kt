package com.dev.bytes.adsmanager

import android.content.Context
import androidx.annotation.Keep
import b.k.b.c.a.k

@Keep
data class InterAdPair (
    var interAM : k? = null,
    var interFB : com.facebook.ads.InterstitialAd? = null
){
    fun isLoaded() = interAM?.a() == true || interFB?.isAdLoaded == true

    fun showAd(context: Context,forceShow : Boolean = false) : Boolean{
        // Ad-free users short-circuit before the also block, so nothing is shown. The result
        // reports whether an ad was available, not whether it was displayed.
        val res = !AdHelpers.isAdFree(context) && (interAM?.a() == true || interFB?.isAdLoaded == true).also {
            if (it && (!forceShow || InterDelayTimer.isDelaySpent())) {
                interAM?.f() ?: interFB?.show()
            }
        }
        AdHelpers.logAdEvent(context, "inter_show", res.toString())
        return res
    }
}
