/*
 * Feeds promotion pushes straight into the messaging service's onMessageReceived and inspects the
 * notifications that Robolectric's NotificationManager records. push builds the data map, can drop
 * named keys to make an incomplete message, and idles so that image loading and posting finish
 * before the checks. A promotion shows only when every key is present, the user is not premium and
 * the promoted package is not this app.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.service

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class FcmFireBaseMessagingServiceTest {
    /**
     * Created per test instance, and JUnit builds a new instance for each test, so every test gets
     * its own service.
     */
    private val service = Robolectric.buildService(FcmFireBaseMessagingService::class.java).create().get()
    private val shown get() = shadowOf(Fixtures.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Before
    fun setUp() {
        Fixtures.reset()
        Robolectric.setupContentProvider(PicassoProvider::class.java) // Android starts the manifest's provider with the app
    }

    /** A promotion as the push sends it: the data keys onMessageReceived reads (images are local files: no network). */
    private fun push(appId: String, vararg leaveOut: String) {
        val data = mapOf("icon" to "file:///none/icon.png", "title" to "Try Notes", "short_desc" to "Notes for all",
            "long_desc" to "Keep every note", "feature" to "file:///none/feature.png",
            "app_url" to "https://play.google.com/store/apps/details?id=$appId") - leaveOut.toSet()
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        Fixtures.idle()
    }

    @Test
    fun aPromotionIsShownToAUserWhoIsNotPremiumOnly() {
        push("com.example.notes")
        val notification = shown.single()
        // The test expects the notification's channel id to equal the promotion title.
        assertEquals("Try Notes", notification.channelId)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
            shadowOf(notification.contentIntent).savedIntent.dataString)

        // The premium key's name is taken from the string resource rather than written out.
        Fixtures.prefs.edit().putBoolean(Fixtures.app.getString(R.string.is_premium), true).commit()
        push("com.example.maps")
        // Still one notification: the push sent once the user is premium added nothing.
        assertEquals(1, shown.size)
    }

    @Test
    fun incompletePushesAndInstalledAppsShowNothing() {
        push("com.example.notes", "feature")
        // A promotion for this app's own package, which is installed, is skipped too.
        push(Fixtures.app.packageName)
        assertTrue(shown.isEmpty())
    }
}
