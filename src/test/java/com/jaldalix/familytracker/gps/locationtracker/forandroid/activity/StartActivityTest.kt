/*
 * Checks the start screen's first-run flow in one test, so that prefs written early in it shape
 * the later steps. On open nothing is launched. The single clickable span in the privacy text
 * opens the policy link, and the start button hands off to splash, which goes on to language
 * choice. A second launch of the start screen then forwards to splash at once.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity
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
class StartActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    @Test
    fun startOpensThePolicyThenSplashThenLanguageAndIsSkippedNextTime() {
        val start = Fixtures.start(StartActivity::class.java).get()
        // Checked before any click: on a first run the screen must wait for the user.
        assertNull(shadowOf(start).nextStartedActivity)
        val privacy = start.findViewById<TextView>(R.id.tv_privacy)
        val text = privacy.text as Spanned
        // single() fails when the text has no link or more than one, so the range check below is
        // about the only link.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        link.onClick(privacy)
        assertEquals(start.getString(R.string.policy_link), Fixtures.nextStarted(start).dataString)

        start.findViewById<TextView>(R.id.btn_start).performClick()
        val splash = Fixtures.nextStarted(start)
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertTrue(start.isFinishing)
        val splashScreen = Fixtures.start(SplashActivity::class.java, splash).get()
        assertEquals(LanguageActivity::class.java.name, Fixtures.nextStarted(splashScreen).component!!.className)

        // reset is not called again, so the flag written when start was pressed persists and makes
        // this launch skip the screen.
        val again = Fixtures.start(StartActivity::class.java).get()
        assertEquals(SplashActivity::class.java.name, Fixtures.nextStarted(again).component!!.className)
        assertTrue(again.isFinishing)
    }
}
