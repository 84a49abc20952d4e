// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// interstitials never load. [onLoaded] is typed (Nothing) -> Unit because no ad is ever handed on;
// a caller's (InterAdPair) -> Unit fits it.
// [onFailed] runs on the main thread; [onDismissed] never runs, as no ad is ever shown.
package com.dev.bytes.adsmanager

import android.app.Activity
import android.os.Handler
import android.os.Looper

/** Asks for an interstitial for [placement]: none loads. */
fun Activity.loadInterAd(
    placement: ADUnitType,
    isDelayEnabled: Boolean = true,
    onLoaded: (Nothing) -> Unit,
    onDismissed: () -> Unit,
    onFailed: (() -> Unit)? = null
) {
    AdHelpers.logAdEvent(this, "inter_load", "not loaded")
    if (onFailed != null) Handler(Looper.getMainLooper()).post(onFailed)
}

/** The same request under the library's other name. */
fun Activity.getFullAd(
    placement: ADUnitType,
    isDelayEnabled: Boolean = true,
    onLoaded: (Nothing) -> Unit,
    onDismissed: () -> Unit,
    onFailed: (() -> Unit)? = null
) = loadInterAd(placement, isDelayEnabled, onLoaded, onDismissed, onFailed)
