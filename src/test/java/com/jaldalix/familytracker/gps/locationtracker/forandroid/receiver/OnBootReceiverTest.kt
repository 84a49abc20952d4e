/*
 * Checks that the boot receiver is declared for BOOT_COMPLETED and that receiving that action
 * starts the location service for a signed-in user with fine location granted. Any other intent,
 * including a null or empty action, starts no service.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.receiver

import android.Manifest
import android.content.Intent
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class OnBootReceiverTest {
    @Before
    fun setUp() {
        Fixtures.reset()
        Fixtures.signIn()
        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun bootCompletedStartsTheLocationService() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        // Querying the package manager proves the manifest registration, which calling onReceive
        // directly could not show.
        val declared = Fixtures.app.packageManager.queryBroadcastReceivers(boot, 0).map { it.activityInfo.name }
        assertTrue(OnBootReceiver::class.java.name in declared)
        OnBootReceiver().onReceive(Fixtures.app, boot)
        val started = shadowOf(Fixtures.app).nextStartedService
        assertEquals(LocationUpdatesService::class.java.name, started.component?.className)
    }

    @Test
    fun otherBroadcastsStartNothing() {
        // All three intents are sent before the single check, so a service started by any one of
        // them fails the test.
        for (action in listOf(null, "", Intent.ACTION_SCREEN_ON)) OnBootReceiver().onReceive(Fixtures.app, Intent(action))
        assertNull(shadowOf(Fixtures.app).nextStartedService)
    }
}
