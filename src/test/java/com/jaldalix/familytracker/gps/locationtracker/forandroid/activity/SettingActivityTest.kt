/*
 * Drives the settings screen under Robolectric for a user signed in the circles way, checking
 * where each menu entry leads and what state it leaves behind. setUp clears the shared state, then
 * seeds the Realtime Database user and circle and the prefs the screen reads, so every test starts
 * from the same account. tearDown turns the fake purchase off so the premium test cannot leak into
 * later ones. The tap helper clicks a view and pops the next started intent, so each call uses up
 * exactly one start, in order.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.firebase.auth.FirebaseAuth
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.rm.rmswitch.RMSwitch
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before
    fun setUp() {
        Fixtures.reset()
        // The header check below expects the name given here, upper-cased and followed by
        // SETTINGS.
        Fixtures.circlesSignIn(Fixtures.rtdbUser("me", "Ann"), Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me"))
    }

    /**
     * Runs after every test, whether it passed or failed, so a purchase set in one test never
     * makes a later one start as premium.
     */
    @After fun tearDown() = BillingProcessor.setTestPurchase("remove_ads_forever", false)

    /**
     * nextStarted throws when the click started nothing, so every assertion made on the returned
     * intent also proves that a start happened.
     */
    private fun SettingActivity.tap(id: Int): Intent { findViewById<View>(id).performClick(); return Fixtures.nextStarted(this) }

    @Test
    fun menuEntriesOpenTheirScreens() {
        val settings = Fixtures.start(SettingActivity::class.java).get()
        assertEquals("ANN SETTINGS", settings.findViewById<TextView>(R.id.tv_name_setting).text.toString())
        assertEquals(CircleSettingsActivity::class.java.name, settings.tap(R.id.tv_circle_management).component?.className)
        assertEquals(ProfileSettingActivity::class.java.name, settings.tap(R.id.tv_account).component?.className)
        assertEquals("https://privacy.example/policy", settings.tap(R.id.tv_privacy).dataString)
        // Rate opens the store entry for this app's own package name.
        assertEquals("market://details?id=${settings.packageName}", settings.tap(R.id.constraintLayout_rate).dataString)
        // Share starts a chooser, so the real share intent is unwrapped from EXTRA_INTENT before
        // its text is checked.
        val share = settings.tap(R.id.constraintLayout_share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=${settings.packageName}"))
    }

    @Test
    fun theSharingSwitchAsksThenTurnsSharingOn() {
        val settings = Fixtures.start(SettingActivity::class.java).get()
        // Fine location is granted before the click, so the path through the dialog's yes button
        // can end with sharing on.
        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val switch = settings.findViewById<RMSwitch>(R.id.checkbox_stop)
        switch.performClick()
        // The first click only opens a confirmation dialog, so the switch stays off until yes is
        // pressed.
        assertFalse(switch.isChecked)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        assertTrue(switch.isChecked && Fixtures.prefs.getBoolean("location_share_flag", false))
    }

    @Test
    fun removeAdsNeedsAPurchaseThenTheEntryGoes() {
        val settings = Fixtures.start(SettingActivity::class.java).get()
        val pro = settings.findViewById<View>(R.id.constraintLayout_pro)
        // idle lets the purchase check finish on the main looper; with no test purchase,
        // is_premium stays false.
        pro.performClick(); Fixtures.idle()
        assertFalse(Fixtures.prefs.getBoolean("is_premium", false))
        BillingProcessor.setTestPurchase("remove_ads_forever", true)
        // With the purchase owned, the same click records premium and hides the entry.
        pro.performClick(); Fixtures.idle()
        assertTrue(Fixtures.prefs.getBoolean("is_premium", false))
        assertEquals(View.GONE, pro.visibility)
    }

    @Test
    fun logoutSignsOutAndStartsOver() {
        FirebaseAuth.getInstance().signInAnonymously()
        // Seeds flags that are true, so the assertions below show that logout cleared them rather
        // than that they were never set.
        Fixtures.prefs.edit().putBoolean("location_share_flag", true).putBoolean("start_flag", true).commit()
        val settings = Fixtures.start(SettingActivity::class.java).get()
        settings.findViewById<View>(R.id.tv_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Each default is true, and null for the circle, so a removed key would fail: logout must
        // write false and an empty circle id.
        assertFalse(Fixtures.prefs.getBoolean("login_flag", true))
        assertFalse(Fixtures.prefs.getBoolean("start_flag", true))
        assertFalse(Fixtures.prefs.getBoolean("location_share_flag", true))
        assertEquals("", Fixtures.prefs.getString("current_circle", null))
        val start = Fixtures.nextStarted(settings)
        assertEquals(StartActivity::class.java.name, start.component?.className)
        // CLEAR_TASK together with finishing drops the old back stack, so the start screen opens
        // fresh.
        assertTrue(start.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aGuestSignsInInstead() {
        // With guest_login set, the logout entry reads sign in and tap returns the login start
        // directly, with no confirmation dialog.
        Fixtures.prefs.edit().putBoolean("guest_login", true).commit()
        val settings = Fixtures.start(SettingActivity::class.java).get()
        assertEquals(settings.getString(R.string.sign_in), settings.findViewById<TextView>(R.id.tv_logout).text.toString())
        assertEquals(LoginActivity::class.java.name, settings.tap(R.id.tv_logout).component?.className)
    }
}
