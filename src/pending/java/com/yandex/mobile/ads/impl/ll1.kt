/*
 * Asks tt0.a for an integration status using the stored context. The a_3 status becomes vt(true)
 * with no messages, and b_2 becomes vt(false) with each reported item's message.
 */
package com.yandex.mobile.ads.impl

import android.content.Context

class ll1(
    context: Context,
    integrationChecker: tt0,
) {
    private val a: Context = context
    private val b: tt0 = integrationChecker

    fun a(): vt {
        return when (val status = tt0.a(a)) {
            tt0.a_2.a_3 -> vt(true, emptyList())
            is tt0.a_2.b_2 -> {
                vt(
                    false,
                    status.a().map { it.message },
                )
            }
        }
    }
}
