// Stand-in for the com.dev.bytes.adsmanager ads library (its ad networks need their servers):
// native ads never load; the failure callback runs on the main thread and the container keeps
// what it had (empty).
@file:JvmName("AdExtensions")

package com.dev.bytes.adsmanager

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

/**
 * Asks for a native ad into [container]: none loads, so [onFailed] runs (on the main thread).
 * [eventName] is nullable so that Java callers may pass null for the default.
 */
fun loadNativeAd(
    activity: Activity,
    container: FrameLayout?,
    layoutRes: Int,
    placement: ADUnitType,
    isMediumAd: Boolean = false,
    onLoaded: (() -> Unit)? = null,
    onFailed: (() -> Unit)? = null,
    onClicked: (() -> Unit)? = null,
    eventName: String? = "native_ads"
) {
    AdHelpers.logAdEvent(activity, eventName ?: "native_ads", "not loaded")
    if (onFailed != null) Handler(Looper.getMainLooper()).post(onFailed)
}

/** The same request with the activity as receiver. */
fun Activity.showNativeAd(
    container: FrameLayout?,
    layoutRes: Int,
    placement: ADUnitType,
    isMediumAd: Boolean = false,
    onLoaded: (() -> Unit)? = null,
    onFailed: (() -> Unit)? = null,
    onClicked: (() -> Unit)? = null,
    eventName: String? = "native_ads"
) = loadNativeAd(this, container, layoutRes, placement, isMediumAd, onLoaded, onFailed, onClicked, eventName)
