/*
 * Tests the welcome screen where a user picks between being located and locating others, in the
 * two modes selected by the is_from_settings extra that open passes. On a first run each card
 * starts the guide with its own user_type and the back arrow is hidden. From settings the guide is
 * started for a result, and welcome finishes once an OK result comes back. The back arrow is shown
 * in that mode and also closes the screen.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    private fun open(fromSettings: Boolean) =
        Fixtures.start(WelcomeActivity::class.java, Intent().putExtra("is_from_settings", fromSettings)).get()

    @Test
    fun theTwoCardsOpenTheGuideWithTheirUserType() {
        val welcome = open(false)
        // Opening welcome on a first run turns location sharing on in prefs by itself.
        assertTrue(Fixtures.prefs.getBoolean("location_share_flag", false))
        assertEquals(View.GONE, welcome.findViewById<View>(R.id.ivBackButton).visibility)
        // The two user_type values differ in case, BeLocated and locate, and are compared exactly
        // as written.
        for ((card, type) in listOf(R.id.clBeLocated to "BeLocated", R.id.clLocate to "locate")) {
            welcome.findViewById<View>(card).performClick()
            val guide = Fixtures.nextStarted(welcome)
            assertEquals(LocateGuideActivity::class.java.name, guide.component!!.className)
            assertEquals(type, guide.getStringExtra("user_type"))
            assertFalse(guide.getBooleanExtra("is_from_settings", true))
        }
    }

    @Test
    fun fromSettingsTheGuideAnswersAndWelcomeCloses() {
        val welcome = open(true)
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.ivBackButton).visibility)
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.tvHeader).visibility)
        welcome.findViewById<View>(R.id.clLocate).performClick()
        val request = shadowOf(welcome).nextStartedActivityForResult
        // The result has to come back under request code 20.
        assertEquals(20, request.requestCode)
        // Robolectric records a start-for-result on both queues, so draining the plain one here
        // keeps later nextStarted calls from seeing this start.
        Fixtures.nextStarted(welcome) // the same start, off the plain queue
        val guide = Fixtures.start(LocateGuideActivity::class.java, request.intent).get()
        guide.findViewById<View>(R.id.tvDone).performClick() // "Show me how"
        guide.findViewById<View>(R.id.tvPrevious).performClick() // "Skip"
        assertTrue(guide.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(guide).resultCode)
        assertNull(shadowOf(guide).nextStartedActivity)
        // Delivers the guide's OK result to welcome under the same intent, and receiving it is
        // what closes welcome.
        shadowOf(welcome).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(welcome.isFinishing)

        // A fresh instance checks that the back arrow alone also closes the screen.
        val other = open(true)
        other.findViewById<View>(R.id.ivBackButton).performClick()
        assertTrue(other.isFinishing)
    }
}
