/*
 * Sends analytics calls to Firebase Analytics after trimming the values that are too long.
 * initialize must run before any other call, because it assigns the lateinit firebaseAnalytics.
 * Session start and end are accepted but do nothing.
 */
package analytics

import android.app.Application
import android.os.Bundle

import core.AnalyticsPlatformBase
import session.AnalyticsSession
import logging.Logger

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsPlatform : AnalyticsPlatformBase() {

    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun initialize(app: Application, isDebug: Boolean) {
        super.initialize(app, isDebug)
        firebaseAnalytics = FirebaseAnalytics.getInstance(app)
        Logger.tag("FirebasePlatform").log("Initialized")
    }

    override fun onSessionStart(session: AnalyticsSession?) {}

    override fun onSessionEnd(session: AnalyticsSession?) {}

    override fun setUserId(userId: String) {
        // Longer ids keep only their first 36 characters, so a 40-character id loses its last 4.
        val maxLength = 36
        firebaseAnalytics.setUserId(if (userId.length > maxLength) userId.substring(0, maxLength) else userId)
    }

    override fun setUserProperty(name: String, value: String) {
        firebaseAnalytics.setUserProperty(name, value)
    }

    override fun logEvent(data: Bundle, eventName: String) {
        data.trim(100)
        firebaseAnalytics.logEvent(eventName, data)
    }

    /**
     * Cuts each String value to maxLength characters in place and leaves values of other types as
     * they are. The same bundle is returned, so logEvent sends, and leaves behind, the caller's
     * trimmed bundle.
     */
    private fun Bundle.trim(maxLength: Int): Bundle {
        keySet().forEach {
            val value = get(it)
            if (value is String && value.length > maxLength) {
                putString(
                    it, value.substring(
                        startIndex = 0,
                        endIndex = maxLength
                    )
                )
            }
        }
        return this
    }

}
