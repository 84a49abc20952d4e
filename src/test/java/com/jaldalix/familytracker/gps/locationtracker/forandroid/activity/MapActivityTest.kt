/*
 * Checks the map screen for a circle whose three members have stored coordinates. Each member gets
 * one marker and one row in the member list, and markers follow members who move or leave.
 * startMap seeds the users and the circle, grants fine location and starts the activity. Markers
 * appear asynchronously, so each test first waits for the expected count. markers is keyed by user
 * id, and users is searched for a row's adapter position. The last test pauses avatar loading to
 * check that a location fix during a marker rebuild leaves no duplicate marker of the signed-in
 * user.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.location.Location
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.profile.UserUtils
import com.bumptech.glide.Glide
import com.google.firebase.database.FirebaseDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.event.LocationEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    @Before fun setUp() = Fixtures.reset()

    private fun startMap(): MapActivity {
        val me = Fixtures.rtdbUser("me", "Ann", 51.50, -0.12)
        Fixtures.rtdbUser("bob", "Bob", 48.85, 2.35)
        Fixtures.rtdbUser("cat", "Cat", 40.71, -74.0)
        Fixtures.circlesSignIn(me, Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me", "bob", "cat"))
        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Fixtures.start(MapActivity::class.java).get()
    }

    private fun names(list: RecyclerView): List<String> {
        // Measuring and laying out the list at 1080 by 3000 creates row views for every member, so
        // childCount covers all rows before their names are read.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_member_name).text.toString() }
    }

    @Test
    fun showsTheCircleMembersOnTheMapAndInTheList() {
        val map = startMap()
        val gm = map.googleMap!!
        Fixtures.idleUntil("3 markers") { gm.markers.size == 3 }
        val positions = gm.markers.map { it.position.latitude to it.position.longitude }.toSet()
        assertEquals(setOf(51.50 to -0.12, 48.85 to 2.35, 40.71 to -74.0), positions)
        assertEquals(listOf("Ann", "Bob", "Cat"), names(map.findViewById(R.id.recyclerView_members)).sorted())
        assertEquals("Family", map.findViewById<TextView>(R.id.tv_circle_name).text.toString())
    }

    @Test
    fun followsMovesAndLeavesOfMembers() {
        val map = startMap()
        val gm = map.googleMap!!
        Fixtures.idleUntil("3 markers") { gm.markers.size == 3 }
        // Coordinates are stored encrypted per user, so the new latitude goes through
        // encryptDouble with that member's id.
        FirebaseDatabase.getInstance().getReference("users/bob/latitude").setValue(UserUtils.encryptDouble("bob", 49.0))
        Fixtures.idle()
        assertEquals(49.0, map.markers["bob"]!!.position.latitude, 1e-9)

        // Removing the member from the circle, not deleting the user node, drops both the marker
        // and the list row.
        FirebaseDatabase.getInstance().getReference("circles/c1/members/cat").removeValue()
        Fixtures.idleUntil("2 markers") { gm.markers.size == 2 }
        assertEquals(setOf("me", "bob"), map.userIds.toSet())
        assertEquals(listOf("Ann", "Bob"), names(map.findViewById(R.id.recyclerView_members)).sorted())
    }

    @Test
    fun aMemberPickedInTheListIsFocusedUntilBack() {
        val map = startMap()
        Fixtures.idleUntil("3 markers") { map.googleMap!!.markers.size == 3 }
        val list = map.findViewById<RecyclerView>(R.id.recyclerView_members)
        names(list)
        val bob = map.users.indexOfFirst { it.user_id == "bob" }
        list.findViewHolderForAdapterPosition(bob)!!.itemView.performClick()
        // Picking a row hides every other marker and centres the camera on that member. The title
        // shows the member's name in place of the circle name.
        assertEquals(listOf("bob"), map.markers.filterValues { it!!.isVisible }.keys.toList())
        assertEquals(48.85, map.googleMap!!.cameraPosition.target.latitude, 1e-9)
        assertEquals("Bob", map.findViewById<TextView>(R.id.tv_circle_name).text.toString())

        // The first back leaves the focused member and restores the circle title. A second back
        // then finishes the screen.
        map.onBackPressed()
        assertEquals(2, map.markers.values.count { it!!.isVisible })
        assertEquals("Family", map.findViewById<TextView>(R.id.tv_circle_name).text.toString())
        map.onBackPressed()
        assertTrue(map.isFinishing)
    }

    @Test
    fun aFixBeforeMyAvatarHasLoadedLeavesOneMarkerOfMe() {
        val map = startMap()
        val gm = map.googleMap!!
        Fixtures.idleUntil("3 markers") { gm.markers.size == 3 }
        Glide.with(map).pauseRequests() // the avatars take their time
        FirebaseDatabase.getInstance().getReference("circles/c1/members/cat").removeValue() // markers made again
        Fixtures.idle()
        EventBus.getDefault().post(LocationEvent(Location("gps").apply { latitude = 51.6; longitude = -0.1 }))
        Glide.with(map).resumeRequests()
        Fixtures.idleUntil("2 markers") { gm.markers.size >= 2 }
        // Idling repeatedly with short sleeps gives Glide's background loads time to finish, so a
        // marker added late would appear before the count is checked.
        repeat(25) { Fixtures.idle(); Thread.sleep(20) } // every avatar has loaded
        assertEquals(2, gm.markers.size)
    }
}
