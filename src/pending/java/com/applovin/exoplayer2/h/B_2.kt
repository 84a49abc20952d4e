/*
 * Implements many callback interfaces in one class, and the integer c picks the branch in
 * fromBundle and isValid. The Task continuation turns a failed task into a firestore exception,
 * converting status-based errors first. The companion holds stateless helpers for logging, map
 * building, parcel reading and null-checked list access. It also has one helper that wires shared
 * focus handling across a group of text fields.
 */
package com.applovin.exoplayer2.h

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Parcel
import android.view.View
import android.widget.EditText
import android.widget.Space
import com.applovin.exoplayer2.g_2
import com.applovin.mediation.adapters.GoogleAdManagerMediationAdapter
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzea
import com.google.android.gms.internal.firebase_auth_api.zzafs
import com.google.android.gms.internal.measurement.zzbl
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.internal.play_billing.zzby
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.yandex.mobile.ads.impl.xn
import core.ErrorReporter
import core.StateListener
import core.ViewHandler
import errors.ReportedException
import evaluation.Evaluator
import events.FailureListener
import factory.InstanceProvider
import focus.ViewTask
import info.AppInfoComponent
import kotlin.jvm.internal.Intrinsics
import registry.Registry
import rpc.StatusException
import rpc.StatusRuntimeException
import state.Flag
import status.StatusExceptions
import validation.Validator
import validation.Validators
import views.ContainerView

/**
 * 多个回调接口的共用实现,[c] 决定具体行为
 */
class B_2(
    @JvmField val c: Int
) : g_2.a_2,
    xn,
    Continuation<Any?, Any?>,
    FailureListener,
    Validator,
    Validators.Listener,
    ViewHandler,
    ErrorReporter.Callback,
    StateListener,
    AppInfoComponent.Extractor,
    Flag,
    InstanceProvider {

    /**
     * A non-matching argument throws ClassCastException before b() is reached.
     */
    override fun a(p0: Any?) {
        (p0 as com.monetization.ads.exo.drm.f_2.a_2).b()
    }

    override fun onStateChanged(value: Boolean) {
    }

    override fun onFailure(exception: Exception) {
    }

    override fun bindView(view: ContainerView) {
        Space(view.context)
    }

    override fun createInstance(): InstanceProvider.Instance {
        return InstanceProvider.Instance()
    }

    /**
     * targetSdkVersion is written in decimal, so an app targeting level 33 yields "33". A null
     * applicationInfo yields the empty string.
     */
    override fun extract(context: Context): String {
        val applicationInfo: ApplicationInfo? = context.applicationInfo
        return if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
    }

    override fun fromBundle(bundle: Bundle): g_2 {
        // Only 0, 1, 2 and 4 have their own branch. A value of 3, like any other value, falls to
        // the else branch.
        return when (c) {
            0 -> ad.b(bundle)
            1 -> com.applovin.exoplayer2.i.a_2.b(bundle)
            2 -> com.applovin.exoplayer2.j.c_2.c_3.d(bundle)
            4 -> com.applovin.exoplayer2.o_2.b(bundle)
            else -> com.applovin.exoplayer2.x_2.c(bundle)
        }
    }

    override fun isValid(value: Any?): Boolean {
        return when (c) {
            // When c is 19, every value passes, null included, and no cast is made. Every other c
            // needs a non-empty String and throws on a null or non-String value.
            19 -> {
                @Suppress("UNUSED_VARIABLE")
                val validator = Validators.defaultValidator
                true
            }
            else -> (value as String).length > 0
        }
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            // The cast to Void? means a successful task must carry a null result, otherwise
            // ClassCastException is thrown.
            return task.result as Void?
        }
        var exception: Exception? = task.exception
        // Status-based exceptions are converted before the type check below. If the conversion
        // already yields m_2, it is rethrown as is rather than wrapped.
        if (exception is StatusException) {
            exception = StatusExceptions.fromStatus(exception.status)
        } else if (exception is StatusRuntimeException) {
            exception = StatusExceptions.fromStatus(exception.status)
        }
        if (exception is com.google.firebase.firestore.m_2) {
            throw exception
        }
        // Any other failure is wrapped with the UNKNOWN code and the original kept as its cause. A
        // failed task with no exception makes the !! throw NullPointerException.
        throw com.google.firebase.firestore.m_2(
            exception!!.message,
            com.google.firebase.firestore.m_2.a_2.UNKNOWN,
            exception
        )
    }

    override fun onError(error: ReportedException) {
        // Rethrowing hands the reported error straight back to whoever invoked the callback.
        throw error
    }

    companion object {
        @JvmStatic
        fun i(value: Int, first: Int, second: Int): Int =
            zzafs.zzA(value) + first + second

        @JvmStatic
        fun j(parcel: Parcel): IObjectWrapper? {
            // The binder has to be read before recycle. Callers must not touch the parcel after
            // this method returns.
            val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
            parcel.recycle()
            return wrapper
        }

        @JvmStatic
        fun k(
            evaluator: Evaluator?,
            paramName: String,
            list: List<*>,
            index: Int,
            expressionName: String
        ): Any? {
            // The first check throws, naming paramName, if evaluator is null. The second throws,
            // naming expressionName, if the item is null. An out-of-range index throws before the
            // second check is reached.
            Intrinsics.checkNotNullParameter(evaluator, paramName)
            val item = list[index]
            Intrinsics.checkNotNullExpressionValue(item, expressionName)
            return item
        }

        @JvmStatic
        fun l(zzbl: zzbl, index: Int, list: List<*>, itemIndex: Int): Any? {
            // zzh.zzh gets the name, index and list before any element is read. The returned
            // element comes from itemIndex, which need not equal index.
            zzh.zzh(zzbl.name, index, list)
            return list[itemIndex]
        }

        @JvmStatic
        fun m(number: Long, prefix: String): String =
            StringBuilder(prefix).append(number).toString()

        @JvmStatic
        fun n(type: Class<*>, entry: Registry.Entry): HashMap<Any?, Any?> {
            val map = HashMap<Any?, Any?>()
            map[type] = entry
            return map
        }

        @JvmStatic
        fun o(prefix: String, suffix: String?, logger: com.applovin.impl.sdk.y_2, tag: String?) {
            logger.b(tag, StringBuilder(prefix).append(suffix).toString())
        }

        @JvmStatic
        fun p(
            text: String?,
            prefix: String,
            tag: String?
        ) {
            // Calling toString() on a null text gives "null", so p(null, "x: ", tag) sends "x:
            // null".
            zzea.zzf(tag, prefix + text.toString())
        }

        @JvmStatic
        fun q(prefix: String, first: String?, second: String?, logger: com.applovin.impl.sdk.y_2, tag: String?) {
            logger.b(tag, StringBuilder(prefix).append(first).append(second).toString())
        }

        @JvmStatic
        fun r(builder: StringBuilder, text: String?, adapter: GoogleAdManagerMediationAdapter) {
            builder.append(text)
            adapter.log(builder.toString())
        }

        @JvmStatic
        fun s(
            map: HashMap<Any?, Any?>,
            firstKey: String?,
            firstValue: Int?,
            secondValue: Int,
            secondKey: String?
        ) {
            // A null firstValue is stored as a null entry. If the two keys are equal, only
            // secondValue remains.
            map[firstKey] = firstValue
            map[secondKey] = secondValue
        }

        @JvmStatic
        fun t(value: Int, first: Int, second: Int): Int =
            zzby.zzw(value) + first + second

        // 为所有输入框设置同一个焦点监听,并让第一个输入框获得焦点
        @JvmStatic
        fun u(vararg texts: EditText) {
            // Returning early on an empty call keeps texts[0] below from throwing.
            if (texts.isEmpty()) {
                return
            }
            // One listener is built over the whole array and shared by every field.
            val listener = com.google.android.material.datepicker.c_2(texts, 0)
            for (text in texts) {
                text.onFocusChangeListener = listener
            }
            val view: View = texts[0]
            view.requestFocus()
            // The task is queued on the view and runs after the current message rather than
            // immediately.
            view.post(ViewTask(view, 4))
        }
    }
}
