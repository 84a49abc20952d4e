/*
 * Tests the onboarding step that asks for fine location through an on-screen switch, then the
 * join-or-create screen that follows it. Opening PermissionActivity sets profile_activity_flag,
 * and opening JoinCreateActivity sets permission_activity_flag; the login screen reads these flags
 * to resume onboarding. The permission request goes through Dexter's own activity, so the denied
 * case builds that activity from the launched intent and feeds it a denial by hand. Joining by
 * code links u1 and c1 both ways and then opens HomeActivity.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.google.firebase.database.FirebaseDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.karumi.dexter.DexterActivity
import com.rm.rmswitch.RMSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures

/** The circles version's onboarding: the location permission, then join a circle, create one or skip. */
@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    private val location = Manifest.permission.ACCESS_FINE_LOCATION

    @Before
    fun setUp() {
        Fixtures.reset()
        Fixtures.prefs.edit().putString("user_id", "u1").commit()
    }

    /**
     * The switch and the continue button always change together, so one flag checks both.
     */
    private fun PermissionActivity.assertGranted(granted: Boolean) {
        assertEquals(granted, findViewById<RMSwitch>(R.id.checkbox_stop).isChecked)
        assertEquals(granted, findViewById<View>(R.id.btn_continue).isEnabled)
    }

    private fun next(screen: android.app.Activity) = Fixtures.nextStarted(screen).component!!.className

    @Test
    fun grantedLocationOpensContinueToJoinOrCreate() {
        shadowOf(Fixtures.app).grantPermissions(location)
        val screen = Fixtures.start(PermissionActivity::class.java).get()
        assertTrue(Fixtures.prefs.getBoolean("profile_activity_flag", false))
        // The switch starts off even when the permission is already granted. Only a tap turns it
        // on and enables continue.
        screen.assertGranted(false)
        screen.findViewById<View>(R.id.checkbox_stop).performClick()
        Fixtures.idle()
        screen.assertGranted(true)
        // Once the permission is granted, the later link is hidden but keeps its space: INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.tv_later).visibility)
        screen.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals(JoinCreateActivity::class.java.name, next(screen))
    }

    @Test
    fun deniedForGoodSendsToSettingsAndLaterSkipsOn() {
        val controller = Fixtures.start(PermissionActivity::class.java)
        val screen = controller.get()
        screen.findViewById<View>(R.id.checkbox_stop).performClick()
        // Tapping the switch launches Dexter's activity. It is built from the next started intent
        // and set up so that it can receive the permission result.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(Fixtures.app).nextStartedActivity).setup().get()
        dexter.onRequestPermissionsResult(42, arrayOf(location), intArrayOf(PackageManager.PERMISSION_DENIED))
        Fixtures.idle()
        screen.assertGranted(false)
        // A denial on this path sends the user to the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Fixtures.nextStarted(screen).action)
        // Granted in the app's settings: the screen shows it on return.
        shadowOf(Fixtures.app).grantPermissions(location)
        // Pausing and resuming makes the screen check the permission again, which is how a return
        // from settings shows as granted.
        controller.pause().resume()
        screen.assertGranted(true)

        screen.findViewById<View>(R.id.tv_later).performClick()
        // The later link asks for confirmation in a dialog, and its skip choice still moves on to
        // JoinCreateActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(JoinCreateActivity::class.java.name, next(screen))
    }

    @Test
    fun joinOrCreateJoinsByCodeCreatesOrSkipsHome() {
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf("tokens/ABCDEF" to "c1", "circles/c1/circle_name" to "Family"))
        val screen = Fixtures.start(JoinCreateActivity::class.java).get()
        assertTrue(Fixtures.prefs.getBoolean("permission_activity_flag", false))
        screen.findViewById<View>(R.id.btn_create_circle).performClick()
        assertEquals(CreateCircleActivity::class.java.name, next(screen))

        // Lower-case input still finds the tokens/ABCDEF entry seeded above.
        screen.findViewById<android.widget.EditText>(R.id.otp_view).setText("abcdef")
        Fixtures.idle()
        screen.dialogHelper.dialog!!.findViewById<View>(R.id.btn_yes).performClick()
        Fixtures.idle()
        assertEquals("u1", Fixtures.rtdb("circles/c1/members/u1"))
        assertEquals("c1", Fixtures.rtdb("users/u1/circles/c1"))
        assertEquals("Family", Fixtures.prefs.getString("current_circle_name", null))
        assertEquals(HomeActivity::class.java.name, next(screen))

        // A fresh screen is needed because the first one has already moved on. Skip goes home
        // without joining anything.
        val skipping = Fixtures.start(JoinCreateActivity::class.java).get()
        skipping.findViewById<View>(R.id.tv_skip).performClick()
        assertEquals(HomeActivity::class.java.name, next(skipping))
    }
}
