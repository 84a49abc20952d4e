/*
 * Defers one of five calls as a Runnable, each passing d, e, f and g on to a target function. The
 * constructor only stores the arguments, and the casts happen inside run. A wrong argument type
 * therefore shows up as ClassCastException when the task runs, not when it is built.
 */
package com.applovin.exoplayer2.h

import com.vungle.ads.internal.load.c_2
import com.yandex.mobile.ads.impl.fl0
import com.yandex.mobile.ads.impl.hp0
import com.yandex.mobile.ads.impl.sp0
import com.yandex.mobile.ads.impl.xx
import java.io.File

/**
 * 按 [c_5] 分派执行的任务,[d]、[e]、[f]、[g] 为传给目标函数的参数
 */
class F_2(
    @JvmField val d: Any?,
    @JvmField val e: Any?,
    @JvmField val f: Any?,
    @JvmField val g: Any?,
    @JvmField val c_5: Int
) : Runnable {

    override fun run() {
        // Values 0 to 3 select their own call. Every other value, negative ones included, takes
        // the else branch, which expects f to be a String.
        when (c_5) {
            0 -> {
                val f = this.f as j_2
                val g = this.g as m_2
                q_2.a_2.e(d as q_2.a_2, e as q_2, f, g)
            }
            1 -> {
                val f = this.f as com.vungle.ads.internal.downloader.c_2
                val g = this.g as c_2
                c_2.c.a(d as File, e as c_2.c, f, g)
            }
            2 -> {
                val f = this.f as com.vungle.ads.internal.downloader.d_2
                val g = this.g as com.vungle.ads.internal.executor.h
                com.vungle.ads.internal.load.e_2.a(
                    d as com.vungle.ads.internal.load.e_2.a_2,
                    e as com.vungle.ads.internal.util.k_2, f, g
                )
            }
            3 -> {
                val f = this.f as fl0
                val g = this.g as hp0
                sp0.a_2.e(d as sp0.a_2, e as sp0, f, g)
            }
            else -> {
                val f = this.f as String
                val g = this.g as binding.BindingContext
                xx.e(d as kotlin.jvm.internal.u_2, e as xx, f, g)
            }
        }
    }
}
