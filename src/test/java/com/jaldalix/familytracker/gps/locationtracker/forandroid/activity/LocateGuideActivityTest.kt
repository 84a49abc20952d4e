/*
 * Walks the two onboarding guides through their intro and step pages; the user_type extra chooses
 * which guide opens. Finishing or skipping must launch GuestLogin as a new task with the old one
 * cleared. The open helper replaces the guide field, so each call starts a fresh activity and the
 * later assertions refer to the newest one. A missing extra behaves as the locate guide. The
 * BeLocated guide has fewer steps and offers skip, and back on its intro finishes the screen.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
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
class LocateGuideActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    private lateinit var guide: LocateGuideActivity
    /**
     * Passing null gives an Intent with no extras at all. Otherwise is_from_settings is set to
     * false alongside the type.
     */
    private fun open(type: String?) {
        guide = Fixtures.start(LocateGuideActivity::class.java,
            if (type == null) Intent() else Intent().putExtra("user_type", type).putExtra("is_from_settings", false)).get()
    }
    private fun tap(id: Int) = guide.findViewById<View>(id).performClick()
    private fun shown(id: Int) = guide.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(id: Int) = guide.findViewById<TextView>(id).text.toString()
    private fun assertGuestLoginStarted() {
        val next = Fixtures.nextStarted(guide)
        assertEquals(GuestLogin::class.java.name, next.component!!.className)
        // The flags must match exactly, so any extra launch flag would fail this check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    @Test
    fun theLocateGuideStepsForwardAndBackThenOpensGuestLogin() {
        open(null) // started with no extras at all: the locate guide
        assertEquals(guide.getString(R.string.txt_share_loc), text(R.id.tvTitle))
        open("locate")
        assertEquals(guide.getString(R.string.txt_share_loc), text(R.id.tvTitle))
        assertTrue(shown(R.id.layoutIntro))
        tap(R.id.tvDone)
        assertFalse(shown(R.id.layoutIntro))
        assertTrue(shown(R.id.layoutSteps))
        assertEquals(guide.getString(R.string.txt_stay_connected_locate), text(R.id.tvStepTitle))
        tap(R.id.tvNext)
        assertEquals(guide.getString(R.string.txt_locate_step2_title), text(R.id.tvStepTitle))
        // On the step pages ivNext acts as a back arrow. From the second step it returns to step
        // 1, and from step 1 it returns to the intro layout.
        tap(R.id.ivNext) // the back arrow
        assertEquals(1, guide.step)
        assertEquals(guide.getString(R.string.txt_install_app), text(R.id.tvStepTitle))
        tap(R.id.ivNext)
        assertTrue(shown(R.id.layoutIntro))
        assertFalse(shown(R.id.layoutSteps))

        tap(R.id.tvDone)
        // Three taps of tvNext from the first step reach the last of four pages. There the button
        // reads finish, and nothing has been launched yet.
        repeat(3) { tap(R.id.tvNext) }
        assertEquals(guide.getString(R.string.txt_guide_last_title), text(R.id.tvStepTitle))
        assertEquals(guide.getString(R.string.txt_guide_finish), text(R.id.tvNext))
        assertNull(shadowOf(guide).nextStartedActivity)
        tap(R.id.tvNext)
        assertGuestLoginStarted()
    }

    @Test
    fun theBeLocatedGuideHasThreeStepsSkipAndBackLeave() {
        open("BeLocated")
        assertEquals(guide.getString(R.string.txt_follow_them), text(R.id.tvTitle))
        tap(R.id.tvDone)
        assertEquals(guide.getString(R.string.txt_locate_guide_title), text(R.id.tvStepTitle))
        // The BeLocated guide reaches its last page after two taps, so it has three step pages.
        repeat(2) { tap(R.id.tvNext) }
        assertEquals(guide.getString(R.string.txt_belocated_last_content), text(R.id.tvStepDescription))
        assertEquals(guide.getString(R.string.txt_guide_finish), text(R.id.tvNext))
        tap(R.id.tvNext)
        assertGuestLoginStarted()

        open("BeLocated")
        tap(R.id.tvDone)
        tap(R.id.tvPrevious) // "Skip"
        assertGuestLoginStarted()

        open("BeLocated")
        guide.onBackPressedDispatcher.onBackPressed()
        assertTrue(guide.isFinishing)
    }
}
