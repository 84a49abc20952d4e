package com.dev.bytes.adsmanager

import android.content.Context
import androidx.annotation.Keep
import com.google.android.gms.ads.InterstitialAd

@Keep
data class InterAdPair (
    var interAM : InterstitialAd? = null,
    var interFB : com.facebook.ads.InterstitialAd? = null
){
    fun isLoaded() = interAM?.isLoaded() == true || interFB?.isAdLoaded == true

    fun showAd(context: Context,forceShow : Boolean = false) : Boolean{
        // Ad-free users short-circuit before the also block, so nothing is shown. The result
        // reports whether an ad was available, not whether it was displayed; the loaded one of the
        // two is shown.
        val res = !AdHelpers.isAdFree(context) && (interAM?.isLoaded() == true || interFB?.isAdLoaded == true).also {
            if (it && (!forceShow || InterDelayTimer.isDelaySpent())) {
                if (interAM?.isLoaded() == true) interAM?.show() else interFB?.show()
            }
        }
        AdHelpers.logAdEvent(context, "inter_show", res.toString())
        return res
    }
}
