/*
 * Runs the invite-code screen under Robolectric for a signed-in user whose current circle has a
 * six-letter code. It checks that the code is shown in two groups of three and can be shared
 * through a chooser. Each test starts from Fixtures.reset and the same sign-in, so the stored
 * circle code and the database contents begin the same every time.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class InviteCodeActivityTest {
    @Before
    fun setUp() {
        Fixtures.reset()
        // The circle is built with code ABCDEF and the signed-in user "me" as a member, which
        // gives the screen a code to show and a sender name for the share text.
        Fixtures.circlesSignIn(Fixtures.rtdbUser("me", "Ann"), Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me"))
    }

    @Test
    fun showsAndSharesTheCode() {
        val screen = Fixtures.start(InviteCodeActivity::class.java).get()
        assertEquals("ABC - DEF", screen.findViewById<TextView>(R.id.tv_join_code).text.toString())
        screen.findViewById<View>(R.id.btn_send_code).performClick()
        // The send button first opens a confirmation dialog, and only its yes button starts the
        // share.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        val chooser = Fixtures.nextStarted(screen)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("Ann has invited you to Demo Circle Tracker"))
        assertTrue(text, text.contains("To join the circle : ABC - DEF"))
    }

    @Test
    fun readsTheCodeOfTheCircleWhenNoneIsKept() {
        // An empty kept code makes the screen look the circle up instead. The last assertion shows
        // that the fetched code is written back to preferences.
        Fixtures.prefs.edit().putString("current_circle_code", "").commit()
        val screen = Fixtures.start(InviteCodeActivity::class.java).get()
        assertEquals("ABC - DEF", screen.findViewById<TextView>(R.id.tv_join_code).text.toString())
        assertEquals("ABCDEF", Fixtures.prefs.getString("current_circle_code", ""))
    }
}
