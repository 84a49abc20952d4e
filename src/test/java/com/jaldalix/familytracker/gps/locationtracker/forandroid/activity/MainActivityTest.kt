/*
 * Drives the main screen's bottom bar, its three-fragment view pager, the screens opened over the
 * pager, and the back handling that unwinds them. setUp grants location and notification
 * permissions and signs in before the activity starts. page() reports the fragment at the pager's
 * current item and the index of the visible tab indicator, or -1 if none is visible. overPager()
 * returns the fragment in fragmentContainer only while that container is visible and the bottom
 * bar is hidden, so null means the pager is in front again.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.view.View
import app.location.FragmentListAdapter
import app.locator.FamilyCodeFragment
import app.locator.UserLocationFragment
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Fixtures.reset()
        shadowOf(Fixtures.app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION, POST_NOTIFICATIONS)
        Fixtures.signIn()
        activity = Fixtures.start(MainActivity::class.java).get()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { Fixtures.idle() }

    private fun openDetails() {
        // openMemberDetails is a nullable function held by UserUtils and is called here with a
        // member id and a name. The wait ends when the overlay hides, and only then are the
        // details inspected.
        UserUtils.openMemberDetails!!("u1", "me")
        Fixtures.idleUntil("details loaded") { activity.overlayView!!.visibility == View.GONE }
    }

    private fun back() = activity.onBackPressed().also { Fixtures.idle() }

    /** The page shown and which tab is marked, as "page:indicator". */
    private fun page(): String {
        val shown = (activity.binding.viewPager.adapter as FragmentListAdapter).fragments[activity.binding.viewPager.currentItem]
        val marked = listOf(R.id.locateIndicator, R.id.beLocatedIndicator, R.id.settingsIndicator)
            .indexOfFirst { activity.findViewById<View>(it).visibility == View.VISIBLE }
        return "${shown.javaClass.simpleName}:$marked"
    }

    private fun overPager() = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        ?.takeIf { activity.binding.fragmentContainer.visibility == View.VISIBLE && activity.binding.bottomBar.visibility == View.GONE }

    @Test
    fun bottomBarPagesScreensOverThePagerAndExitOnSecondBack() {
        assertEquals("LocatorFragment:0", page())
        // The buttons do not open the pages their names suggest: addMemberButton shows the second
        // page and beLocatedButton the third.
        click(R.id.addMemberButton)
        assertEquals("BeLocatedFragment:1", page())
        click(R.id.beLocatedButton)
        assertEquals("SettingsFragment:2", page())
        click(R.id.locatorButton)
        assertEquals("LocatorFragment:0", page())

        openDetails()
        val details = overPager() as UserLocationFragment
        assertEquals("u1/me", details.requireArguments().run { getString("param1") + "/" + getString("param2") })
        back()
        assertNull(overPager())
        click(R.id.share_bar) // no member yet: the share bar opens my family code
        assertTrue(overPager() is FamilyCodeFragment)
        back()
        assertNull(overPager())

        // The first back on the first page only shows a warning toast. A second back right after
        // finishes the screen.
        back()
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesOverlayThenPageAndExitsOnlyWithinTwoSeconds() {
        click(R.id.beLocatedButton)
        // Making the overlay visible by hand models work in progress. Back must hide it before it
        // changes the page.
        activity.overlayView!!.visibility = View.VISIBLE // an operation in progress
        back()
        assertEquals(View.GONE, activity.overlayView!!.visibility)
        assertEquals("SettingsFragment:2", page())
        back()
        assertEquals("LocatorFragment:0", page())
        back()
        // Waiting 2.1 seconds lets the exit window pass, so the next back warns again instead of
        // finishing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        back()
        assertFalse(activity.isFinishing)
    }
}
