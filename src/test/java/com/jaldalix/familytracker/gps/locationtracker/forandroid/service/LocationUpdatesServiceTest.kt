/*
 * Runs the location service end to end against in-memory Firestore and Room. The first test signs
 * in a user who is located by two sharers, one with visibility on and one with it off, and who
 * follows one member. It checks that a fix lands encrypted in the user's own document, is copied
 * only into the visible sharer's entry, and that each heard member move adds a Room row. The
 * second test checks that the service still goes foreground without permission and hears nothing
 * once destroyed. UserUtils callbacks serve as hooks that count the service's finished work.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.service

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLBeLocated
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class LocationUpdatesServiceTest {
    /**
     * A getter, so each use gets the Firestore instance that is live after reset.
     */
    private val users get() = Fixtures.firestore.collection("users")

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * Builds another user's document whose members list holds one entry for me; visible decides
     * whether my position is copied into that entry.
     */
    private fun sharer(id: String, me: String, visible: Boolean) = FLUser(user_id = id, user_name = id,
        members = mutableListOf(FLLocator(me, user_visibility = visible, user_connectivity = true)))

    @Test
    fun aPositionLandsInMyDocAndTheEntriesOfThoseWhoLocateMeAndMembersMovesInRoom() {
        val me = Fixtures.signIn {
            be_located = mutableListOf(FLBeLocated("carl", user_connectivity = true), FLBeLocated("dora", user_connectivity = true))
            members = mutableListOf(FLLocator("bob", user_visibility = true, user_connectivity = true))
        }.user_id!!
        users.document("carl").set(sharer("carl", me, visible = true))
        users.document("dora").set(sharer("dora", me, visible = false))
        // The member starts with an encrypted position and a small last_updated, which gives the
        // first Room row when the service first hears it.
        users.document("bob").set(FLUser(user_id = "bob", user_name = "Bob", last_updated = 5000L,
            latitude = UserUtils.encryptDouble("bob", 48.85), longitude = UserUtils.encryptDouble("bob", 2.35)))
        val app = Fixtures.app
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Battery is set to 87 so that the uploaded battery_percent can be checked after
        // decrypting.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 87)

        var heard = 0 // snapshots of my members the service has finished with
        // Assigned before the service starts, so the very first members snapshot is counted.
        UserUtils.onUsersLoaded = { _, _ -> heard++ }
        // startCommand after create begins the service's work, and the foreground notification is
        // checked straight after.
        val service = Robolectric.buildService(LocationUpdatesService::class.java).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 51.5; longitude = -0.12; time = System.currentTimeMillis()
        })

        // The service's work hands back to the main looper over time, so this polls; a
        // last_updated above 0 marks the upload.
        Fixtures.idleUntil("my position uploaded") { users.document(me).get().result.getLong("last_updated")!! > 0 }
        val doc = users.document(me).get().result
        // Coordinates are encrypted with the user's own id, so decrypting with it must give back
        // 51.5 and -0.12 to within 1e-9.
        assertEquals(51.5, UserUtils.decryptCoordinate(me, doc.getString("latitude")!!), 1e-9)
        assertEquals(-0.12, UserUtils.decryptCoordinate(me, doc.getString("longitude")!!), 1e-9)
        assertEquals("87", UserUtils.decryptMessage(me, doc.getString("battery_percent")!!))

        // single() also asserts that each sharer's document still has exactly one members entry.
        fun entry(id: String) = users.document(id).get().result.toObject(FLUser::class.java)!!.members!!.single()
        // Equal ciphertext means the entry received the very value written to my document.
        Fixtures.idleUntil("carl's entry updated") { entry("carl").latitude == doc.getString("latitude") }
        assertEquals(doc.getLong("last_updated"), entry("carl").last_updated)
        // The entry still holds the string 0.0 it was created with, so the hidden sharer's entry
        // was never written.
        assertEquals("0.0", entry("dora").latitude) // hidden from dora: her entry keeps the old position

        // the members' positions the service hears are kept in Room, a new row for each move
        val dao = (app as MyApplication).database.getLocationDao()
        // Room refuses queries on the main thread, so the DAO is read on a background thread and
        // joined before the rows are returned.
        fun bobInRoom(): List<FLUser> { var rows = emptyList<FLUser>(); thread { rows = dao.getUserLocations("bob") }.join(); return rows }
        Fixtures.idleUntil("bob heard at the start and again after my upload") { heard == 2 }
        // One row after two snapshots: the second carried the same position and timestamp as the
        // first.
        assertEquals(1, bobInRoom().size)
        // Changing both latitude and last_updated makes a move, which must add a second row.
        users.document("bob").update(mapOf("latitude" to UserUtils.encryptDouble("bob", 48.9), "last_updated" to 9_000_000L))
        Fixtures.idleUntil("bob's move heard") { heard == 3 }
        assertEquals(2, bobInRoom().size)
        // Index 0 holds the new position, so the DAO returns the newest row first.
        assertEquals(48.9, UserUtils.decryptCoordinate("bob", bobInRoom()[0].latitude!!), 1e-9)
    }

    @Test
    fun withoutPermissionItStaysInTheForegroundAndOnceStoppedItHearsNoPositions() {
        Fixtures.signIn()
        // Created without startCommand and without permission, the service still posts a
        // foreground notification.
        val unpermitted = Robolectric.buildService(LocationUpdatesService::class.java).create().get()
        assertNotNull(shadowOf(unpermitted).lastForegroundNotification)

        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A second service is created and destroyed with permission granted, so a fix arriving
        // afterwards should reach none of its work.
        Robolectric.buildService(LocationUpdatesService::class.java).create().destroy()
        var heard = false
        // This callback firing would mean the fix was still handled.
        UserUtils.onBooleanResult = { heard = true }
        shadowOf(Fixtures.app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER))
        Fixtures.idle()
        assertFalse(heard)
    }
}
