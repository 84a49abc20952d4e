/*
 * Robolectric tests of the circle settings screen, run against database and preference fixtures.
 * setUp signs the user "me" into circle c1, which has one other member, and also gives that user
 * circle c2. Each test opens CircleSettingsActivity (sometimes HomeActivity first) and drives one
 * control. It confirms the dialog that control raises through tapInDialog and lets queued work run
 * with Fixtures.idle. It then reads the database paths and preferences the action must change.
 * Sharing is checked by feeding a location and decrypting the stored latitude.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.rm.rmswitch.RMSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CircleSettingsActivityTest {
    @Before
    fun setUp() {
        Fixtures.reset()
        val me = Fixtures.rtdbUser("me", "Ann")
        Fixtures.rtdbUser("bob", "Bob")
        Fixtures.rtdbCircle("c2", "Work", "GHIJKL", "me")
        // Only c1 is passed to circlesSignIn, so c1 is the circle the settings screen shows and
        // acts on. c2 exists only in the user's circle list and must survive leaving c1.
        Fixtures.circlesSignIn(me, Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me", "bob"))
    }

    /**
     * Clicks a view inside the most recently created dialog. It assumes the previous tap opened
     * that dialog; otherwise getLatestDialog returns an older dialog or null.
     */
    private fun tapInDialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun theSharingSwitchStopsAndRestartsSharing() {
        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Fixtures.prefs.edit().putBoolean("location_share_flag", true).commit()
        // Home starts first and the main looper advances a second, so sharing is running before
        // settings opens. With the share flag true, the switch starts checked.
        Fixtures.start(HomeActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val settings = Fixtures.start(CircleSettingsActivity::class.java).get()
        val switch = settings.findViewById<RMSwitch>(R.id.checkbox_stop)
        assertTrue(switch.isChecked)

        // Unchecking asks for confirmation. After btn_yes, the flag becomes false and
        // online_status becomes 1.
        switch.performClick(); tapInDialog(R.id.btn_yes); Fixtures.idle()
        assertFalse(switch.isChecked)
        assertFalse(Fixtures.prefs.getBoolean("location_share_flag", true))
        assertEquals(1L, Fixtures.rtdb("users/me/online_status"))
        // A fix at 10.0 fed while stopped leaves the stored latitude decrypting to 0.0, so nothing
        // is written.
        Fixtures.feedLocation(10.0, 20.0)
        assertEquals(0.0, UserUtils.decryptCoordinate("me", Fixtures.rtdb("users/me/latitude") as String), 0.0)

        // Checking again and confirming restores online_status 0. The next fix at 10.0 is stored
        // and decrypts back to exactly 10.0.
        switch.performClick(); tapInDialog(R.id.btn_yes); Fixtures.idle()
        assertTrue(switch.isChecked)
        assertEquals(0L, Fixtures.rtdb("users/me/online_status"))
        Fixtures.feedLocation(10.0, 20.0)
        assertEquals(10.0, UserUtils.decryptCoordinate("me", Fixtures.rtdb("users/me/latitude") as String), 0.0)
    }

    @Test
    fun leavingTheCircleRemovesMeOnBothSides() {
        // Home is kept alive behind settings so the test can later check that its list reacts to
        // the leave.
        val home = Fixtures.start(HomeActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val settings = Fixtures.start(CircleSettingsActivity::class.java).get()
        settings.findViewById<View>(R.id.tv_leave_circle).performClick()
        tapInDialog(R.id.btn_yes); Fixtures.idle()
        // Leaving deletes both links, the circle's members entry and the user's circles entry. The
        // other member of c1 and the user's link to c2 remain.
        assertNull(Fixtures.rtdb("circles/c1/members/me"))
        assertNull(Fixtures.rtdb("users/me/circles/c1"))
        assertEquals("bob", Fixtures.rtdb("circles/c1/members/bob"))
        assertEquals("c2", Fixtures.rtdb("users/me/circles/c2"))
        // Current circle id and name are set to empty strings rather than removed; a removed key
        // would return the null default.
        assertEquals("", Fixtures.prefs.getString("current_circle", null))
        assertEquals("", Fixtures.prefs.getString("current_circle_name", null))
        assertTrue(settings.isFinishing)
        // The home list follows: only Work is left.
        val list = home.findViewById<RecyclerView>(R.id.recyclerView_home)
        // The RecyclerView creates no children until it is measured and laid out. A 5000-pixel
        // height leaves room for every row.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        // mapNotNull drops children that have no tv_circle_name view.
        val circles = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_circle_name)?.text?.toString() }
        assertEquals(listOf("Work"), circles)
    }

    @Test
    fun renamingTheCircle() {
        val settings = Fixtures.start(CircleSettingsActivity::class.java).get()
        assertEquals("Family", settings.findViewById<TextView>(R.id.tv_circle_name).text.toString())
        // The edit dialog is prefilled with the current name. Saving writes the new name to
        // circles/c1/circle_name, to current_circle_name in prefs and to the screen's own label.
        settings.findViewById<View>(R.id.tv_edit_circle_name).performClick()
        val input = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_circle_name)
        assertEquals("Family", input.text.toString())
        input.setText("Home crew")
        tapInDialog(R.id.btn_save); Fixtures.idle()
        assertEquals("Home crew", Fixtures.rtdb("circles/c1/circle_name"))
        assertEquals("Home crew", Fixtures.prefs.getString("current_circle_name", ""))
        assertEquals("Home crew", settings.findViewById<TextView>(R.id.tv_circle_name).text.toString())
    }
}
