/*
 * Implements many unrelated callback interfaces in one class, and only createExtractors switches
 * on the stored integer c. Instances hold no state besides c, so their methods can be called in
 * any order. The companion adds stateless helpers that build strings with StringBuilder, fill
 * maps, add offsets to library results, or pass formatted messages to loggers.
 */
package com.applovin.exoplayer2.e.i

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.applovin.exoplayer2.e.B_2
import com.applovin.exoplayer2.e.h_2
import com.applovin.exoplayer2.e.l_2
import com.applovin.exoplayer2.g_2
import com.applovin.mediation.MaxAdListener
import com.google.android.gms.internal.ads.zzea
import com.google.android.gms.internal.measurement.zzjl
import com.google.android.gms.measurement.internal.zzfy
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.textfield.TextInputLayout
import com.google.android.recaptcha.internal.zzfk
import com.google.firebase.FirebaseCommonRegistrar
import core.ErrorReporter
import core.Handler
import info.AppInfoComponent
import layout.DivContainer
import validation.Validator
import java.io.InputStream
import java.io.ObjectInputStream

/**
 * 多个回调接口的共用实现,[c] 决定具体行为
 */
class A_2(
    @JvmField val c: Int
) :
    l_2,
    g_2.a_2,
    TextInputLayout.f_2,
    com.google.firebase.storage.r_2.a_2,
    com.vungle.ads.internal.util.e_2.a_2,
    Validator,
    Handler,
    AppInfoComponent.Extractor,
    SuccessContinuation<Any?, Any?> {

    /**
     * A c of 0 selects e_2.b(). Every other value, negative ones included, selects the alternative
     * extractor array.
     */
    override fun createExtractors(): Array<h_2> = when (c) {
        0 -> e_2.b()
        else -> com.applovin.exoplayer2.e.a.a_2.e()
    }

    /**
     * Both casts run before the listener is called. A listener or result of another type throws
     * ClassCastException and a() is never reached.
     */
    override fun d(listener: Any?, result: Any?) {
        val storageListener = listener as com.google.firebase.storage.e_2
        result as com.google.firebase.storage.p_2.a_2
        storageListener.a()
    }

    override fun extract(context: Context): String {
        @Suppress("DEPRECATION")
        val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
        // When no installer is recorded, the method returns the empty string rather than passing
        // null on to FirebaseCommonRegistrar.a.
        return if (installerPackageName != null) {
            FirebaseCommonRegistrar.a(installerPackageName)
        } else {
            ""
        }
    }

    override fun fromBundle(bundle: Bundle): g_2 =
        com.applovin.exoplayer2.m.o_2.b(bundle)

    override fun isValid(value: Any?): Boolean {
        // This is true only for a String of at least one character. A null or non-String value
        // makes the cast throw rather than return false.
        return (value as String).length > 0
    }

    override fun provideObjectInputStream(inputStream: InputStream): ObjectInputStream =
        com.vungle.ads.internal.util.e_2.a(inputStream)

    /**
     * The cast only checks the result type. The returned task is always already complete, with a
     * null result.
     */
    override fun then(result: Any?): Task<Any?> {
        result as com.google.firebase.remoteconfig.internal.a_2.a_3
        return Tasks.forResult(null)
    }

    override fun a(uri: Uri, map: Map<Any?, Any?>): Array<h_2> {
        @Suppress("UNUSED_VARIABLE")
        val type = c
        return B_2.a(this, uri, map)
    }

    companion object {
        // 只校验两个参数非空
        @JvmStatic
        fun a(div: DivContainer, callBack: ErrorReporter.Callback) {
        }

        /**
         * Int addition wraps on overflow, so a large zzA result plus the three offsets can come
         * out negative.
         */
        @JvmStatic
        fun b(value: Int, first: Int, second: Int, third: Int): Int =
            zzjl.zzA(value) + first + second + third

        /**
         * offsetFromEnd counts back from the end: 1 gives the last element and 2 the one before
         * it. A value of 0 or one above size throws IndexOutOfBoundsException.
         */
        @JvmStatic
        fun c(list: ArrayList<*>, offsetFromEnd: Int): Any? =
            list[list.size - offsetFromEnd]

        @JvmStatic
        fun e(
            adapter: com.applovin.impl.mediation.g_2,
            builder: StringBuilder,
            text: String?,
            bundle: Bundle?
        ): String {
            // This appends onto the caller's builder, so its earlier contents stay at the front of
            // the result. A null text or bundle is written as the word null.
            builder.append(com.applovin.impl.mediation.g_2.b(adapter))
            builder.append(text)
            builder.append(bundle)
            return builder.toString()
        }

        /**
         * For example, h("a", 1, null, 2, "b") gives "a1null2b".
         */
        @JvmStatic
        fun h(
            prefix: String,
            first: Int,
            middle: String?,
            second: Int,
            suffix: String?
        ): String = StringBuilder(prefix)
            .append(first)
            .append(middle)
            .append(second).append(suffix)
            .toString()

        @JvmStatic
        fun i(
            number: Int,
            prefix: String,
            first: String?,
            second: String?,
            suffix: String?
        ): StringBuilder {
            // Unlike h, the number comes after both strings: i(7, "x", "a", "b", "!") holds
            // "xab7!". The builder is returned so the caller can keep appending.
            return StringBuilder(prefix)
                .append(first)
                .append(second).append(number).append(suffix)
        }

        @JvmStatic
        fun j(text: String?): StringBuilder =
            StringBuilder().append(text)

        @JvmStatic
        fun k(prefix: String, suffix: String?, number: Long): StringBuilder =
            StringBuilder(prefix).append(number).append(suffix)

        @JvmStatic
        fun l(number: Int, prefix: String, tag: String?) {
            // The message is the prefix followed by the number, so l(3, "count ", tag) sends
            // "count 3" with tag.
            zzea.zzf(tag, StringBuilder(prefix).append(number).toString())
        }

        @JvmStatic
        fun m(
            firstValue: Int,
            map: HashMap<Any?, Any?>,
            firstKey: String?,
            secondValue: Int,
            secondKey: String?
        ) {
            // Either key may be null, which HashMap accepts. If the two keys are equal, the second
            // value replaces the first.
            map[firstKey] = firstValue
            map[secondKey] = secondValue
        }

        @JvmStatic
        fun n(service: zzfy, message: String?) {
            service.zzay().zzj().zza(message)
        }

        @JvmStatic
        fun o(
            prefix: String,
            suffix: String?,
            tag: String?
        ) {
            com.applovin.exoplayer2.l.q_2.c(
                tag,
                StringBuilder(prefix).append(suffix).toString()
            )
        }

        @JvmStatic
        fun p(
            builder: StringBuilder,
            listener: MaxAdListener?,
            logger: com.applovin.impl.sdk.y_2,
            tag: String?
        ) {
            // The listener is appended by its toString, or as null, after whatever the builder
            // already holds.
            builder.append(listener)
            logger.b(tag, builder.toString())
        }

        @JvmStatic
        fun q(value: Int, first: Int, second: Int, third: Int): Int =
            zzfk.zzy(value) + first + second + third
    }
}
