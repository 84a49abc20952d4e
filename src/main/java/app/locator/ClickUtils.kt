/*
 * Keeps one timestamp for every view, so any accepted click opens a 500 ms window for all of them;
 * a rejected click does not extend it.
 */
package app.locator

import android.os.SystemClock
import android.view.View

/**
 * A double-click guard: a click within 500 ms of the last accepted one is a fast click.
 */
object ClickUtils {
    private var lastClickTime = 0L

    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < 500) return true
        lastClickTime = now
        return false
    }
}
