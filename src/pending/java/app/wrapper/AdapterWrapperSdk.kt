/*
 * One class implements many unrelated callback interfaces, and each instance serves only the
 * methods that fit what payload holds. Most methods cast payload to the interface or container
 * they need, so calling one that does not match the instance's payload throws ClassCastException.
 * The secondary constructors fix the pairing: a String gives 16, a Function0Callback 17, a
 * TypefaceProvider 20, an Application 9, a WorkDatabase 5, the ad view 10, and the Int constructor
 * 1 to 3 or its own kind. Only construct reads type to choose its behavior.
 */
package app.wrapper

// SDK code that R8 merged into AdapterWrapper (AppLovin MAX interstitial callbacks, Gson's EnumMap
// constructor, Retrofit/OkHttp callbacks, kotlinx JSON builder, blytics analytics, Firebase Auth
// reCAPTCHA App Check, WorkManager), taken out of the app's class. Nothing in the app calls it: it
// stays out of the build (see README, "What waits in src/pending/java").

import ads.InterstitialCallback
import ads.ShowError

import analytics.Analytics
import analytics.AnalyticsDispatcher
import analytics.AnalyticsPlatformBase

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Message
import android.util.Log
import android.widget.TextView

import androidx.work.impl.WorkDatabase

import app.error.ErrorHandler
import app.locator.DeleteConfirmClickListener
import app.locator.DismissDialogListener
import app.locator.LocatorFragment

import app.profile.UserUtils

import appcheck.TokenResult

import callbacks.FailureListener

import com.applovin.adview.AppLovinAdView
import com.applovin.impl.sdk.c.f_2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.internal.RecaptchaActivity
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor

import config.ConfigMap
import config.JsonElement

import core.LazyFactory
import core.LazyValue
import core.ResultUtils

import coroutines.Continuation2

import errors.ErrorLogger

import events.AnalyticsEvent

import flow.DataCollector
import flow.DataFlow
import flow.ValueFlow

import fonts.TypefaceProvider

import functions.Function0Callback

import http.HttpCall
import http.HttpError
import http.HttpResponse
import http.ResponseCallback

import logging.Logger

import metrics.CountListener

import network.Route

import providers.ValueSupplier

import suspension.ResumableContinuation

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicLong

class AdapterWrapperSdk(@JvmField val payload: Any?, @JvmField val type: Int) :
    CountListener,
    MaxAdListener,
    ObjectConstructor<Any>,
    ResponseCallback,
    FailureListener,
    ErrorHandler,
    ValueSupplier,
    ValueFlow,
    DataFlow,
    Continuation<Any?, Any> {

    companion object {
        var instance: AdapterWrapperSdk? = null
    }

    constructor(templateId: String) : this(ErrorHandler.DEFAULT_TEMPLATE, 16)

    /**
     * The callback goes through LazyFactory.create before it is stored, and get() later casts that
     * payload to LazyValue.
     */
    constructor(init: Function0Callback) : this(LazyFactory.create(init), 17)

    constructor(typefaceProvider: TypefaceProvider) : this(typefaceProvider, 20)

    /**
     * Which container is built decides which methods work, since type equals kind: 1 backs
     * createMap and putElement, 2 backs increment, 3 backs removeRoute, and any other kind gets a
     * WeakHashMap.
     */
    constructor(kind: Int) : this(
        when (kind) {
            1 -> LinkedHashMap<Any?, Any?>()
            2 -> AtomicLong()
            3 -> LinkedHashSet<Any?>()
            else -> WeakHashMap<Any?, Any?>()
        }, kind
    )

    /**
     * postMessage and setUserProperty cast payload to Analytics, so they need an instance built
     * here.
     */
    constructor(app: Application) : this(Analytics(app), 9)

    constructor(database: WorkDatabase) : this(database, 5)

    constructor(sdk: AppLovinSdk, size: AppLovinAdSize, context: Context) : this(
        AppLovinAdView(sdk, size, context),
        10
    )

    /**
     * forwardError and notifyFailure both end in payload's forwardError, so payload must be an
     * ErrorHandler for either to work.
     */
    override fun forwardError(e: Exception) {
        notifyFailure(e)
    }

    override fun executeSuspend(request: DataCollector, continuation: Continuation2): Any? {
        // The request and continuation are passed on unchanged, and the delegate's result is
        // returned as is.
        return (payload as ValueFlow).executeSuspend(request, continuation)
    }

    /**
     * Any type other than 12 treats payload as an error message and always throws.
     */
    override fun construct(): Any {
        // Example: a type 7 instance whose payload is "bad" throws JsonIOException("bad") on every
        // call.
        when (type) {
            12 -> {

                // For type 12, payload is the target Type. An EnumMap needs its key enum class, so
                // for EnumMap<Color, String> the first type argument, Color.class, is used.
                val type = payload as Type?
                if (type is ParameterizedType) {
                    val keyType = type.actualTypeArguments[0]
                    if (keyType is Class<*>) {
                        @Suppress("UNCHECKED_CAST")
                        return EnumMap<Nothing, Any?>(keyType as Class<Nothing>)
                    }
                }
                // A raw EnumMap, or a key argument that is not a plain Class, cannot be built and
                // is reported as a JSON error.
                throw JsonIOException("Invalid EnumMap type: $type")
            }

            else -> throw JsonIOException(payload as String?)
        }
    }

    override fun get(): Any? {
        return (payload as LazyValue).value
    }

    /**
     * AtomicLong keeps concurrent increments from being lost.
     */
    override fun increment() {
        (payload as AtomicLong).getAndAdd(1.toLong())
    }

    override fun notifyFailure(e: Exception) {
        return (payload as ErrorHandler).forwardError(e)
    }

    /**
     * A non-successful response still resumes the continuation, as a failure wrapping
     * HttpError(response), so the caller sees the response rather than a missing body.
     */
    override fun onComplete(call: HttpCall, response: HttpResponse) {
        return if (response.rawResponse.isSuccessful()) {
            (payload as ResumableContinuation).resumeWith(response.body)
        } else {
            (payload as ResumableContinuation).resumeWith(
                ResultUtils.createFailure(
                    HttpError(response)
                )
            )
        }
    }

    override fun onFailure(call: HttpCall, error: Throwable) {
        // The throwable is passed to the continuation as a failure result, in the same way as a
        // non-successful response in onComplete.
        return (payload as ResumableContinuation).resumeWith(
            ResultUtils.createFailure(error)
        )
    }

    fun createMap(): ConfigMap {
        // Needs a type 1 instance, whose payload the Int constructor makes a LinkedHashMap;
        // putElement writes into that same payload.
        return ConfigMap(payload as LinkedHashMap<String?, JsonElement?>?)
    }

    /**
     * LinkedHashSet is not thread-safe. This lock is on the wrapper, so it covers only removals
     * made through this method.
     */
    @Synchronized
    fun removeRoute(route: Route) {
        (payload as LinkedHashSet<*>).remove(route)
    }

    /**
     * The log line is written before the callback, so it appears even when onClicked throws.
     */
    override fun onAdClicked(ad: MaxAd) {
        Logger.log("[InterstitialManager] Applovin onAdClicked")
        (payload as InterstitialCallback).onClicked()
    }

    override fun onAdDisplayFailed(
        ad: MaxAd,
        error: MaxError
    ) {
        val m = f_2.n(
            error.code,
            "[InterstitialManager] Applovin onAdDisplayFailed. Error code="
        )
        Logger.log(m)
        // Codes not listed here keep their raw value in ShowError.Other.
        var errorReason: ShowError?
        when (error.code) {
            -5001 -> errorReason = ShowError.AdLoadFailed(error.message)
            -1009 -> errorReason = ShowError.NoNetwork
            -1 -> errorReason = ShowError.Unspecified
            // Example: code 204 becomes NoFill, while a code with no branch, such as -5002,
            // becomes ShowError.Other(-5002).
            204 -> errorReason = ShowError.NoFill
            -1001 -> errorReason = ShowError.NetworkTimeout
            -1000 -> errorReason = ShowError.NetworkError
            -24 -> errorReason = ShowError.NotReady
            -23 -> errorReason = ShowError.AlreadyShowing
            else -> errorReason = ShowError.Other(error.code)
        }
        (payload as InterstitialCallback).onShowFailed(errorReason)
    }

    /**
     * Listeners always get onImpression before onShown.
     */
    override fun onAdDisplayed(ad: MaxAd) {
        Logger.log("[InterstitialManager] Applovin onAdDisplayed")
        (payload as InterstitialCallback).onImpression()
        (payload as InterstitialCallback).onShown()
    }

    override fun onAdHidden(ad: MaxAd) {
        Logger.log("[InterstitialManager] Applovin onAdHidden")
        (payload as InterstitialCallback).onHidden()
    }

    override fun onAdLoadFailed(
        adUnit: String,
        error: MaxError
    ) {
    }

    override fun onAdLoaded(ad: MaxAd) {
    }

    fun putElement(element: JsonElement, key: String): JsonElement? {
        // !! throws NullPointerException when payload is null. put returns the element that was
        // stored under key before, or null if there was none.
        return (payload as LinkedHashMap<String?, JsonElement?>?)!!.put(key, element)
    }

    fun setUserProperty(value: Any?, key: String) {
        val adapterImpl = payload as Analytics
        // Example: setUserProperty(42, "age") stores "42" under "blytics_user.age" and then sends
        // "age" with "42" to each platform.
        val storage = adapterImpl.storage
        // The value is stored locally before it goes to each platform. A null value is written as
        // the string "null".
        storage.preferences.edit().putString("blytics_user." + key, value.toString()).apply()
        val adapters = adapterImpl.platforms
        // Each platform is cast to AnalyticsPlatformBase, so a platform of another type stops the
        // loop with ClassCastException after the earlier platforms were updated.
        for (adapter in adapters) {
            (adapter as AnalyticsPlatformBase).setUserProperty(key, value.toString())
        }
    }

    fun postMessage(value: AnalyticsEvent) {
        val adapterImpl = payload as Analytics
        // The dispatcher is created on first use and then reused.
        if (adapterImpl.dispatcher == null) {
            adapterImpl.dispatcher = AnalyticsDispatcher(adapterImpl)
        }
        val handler = adapterImpl.dispatcher!!
        val wrapped = AnalyticsEvent(value)
        // Locking the dispatcher makes the handler check and the send or queue one step for anyone
        // else locking the same object.
        synchronized(handler) {
            val msg = Message()
            msg.what = 1
            msg.obj = wrapped
            // Queue the message until the dispatcher's handler is ready
            val target = handler.handler
            // handler.handler is read under the lock, so each message is either sent now or held,
            // never both.
            if (target != null) {
                target.sendMessage(msg)
            } else {
                // Held messages stay in pendingMessages; nothing in this method sends them later.
                handler.pendingMessages.add(msg)
            }
        }
    }

    /**
     * payload is the base Uri. On success the token goes in the fragment as "fac=<token>", even
     * when the result carries an error. On task failure the Uri is returned with no fragment.
     */
    override fun then(task: Task<Any?>): Any {
        val c = RecaptchaActivity.e
        val builder = (payload as Uri).buildUpon()
        if (task.isSuccessful) {
            val result = task.result as TokenResult
            if (result.getError() != null) {
                Log.w(
                    "RecaptchaActivity",
                    "Error getting App Check token; using placeholder token instead. Error: " + result.getError()
                )
            }
            // Example: a token "abc" gives the base Uri with fragment "fac=abc";
            // Uri.Builder.fragment replaces any fragment the base already had.
            builder.fragment("fac=" + result.getToken())
        } else {
            Log.e(
                "RecaptchaActivity",
                "Unexpected error getting App Check token: " + task.exception!!.message
            )
        }
        return builder.build()
    }
}
