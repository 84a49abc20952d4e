/*
 * Checks the auto-start settings tutorial. Its pages and final action depend on the device brand,
 * which ShadowBuild sets before the activity starts. The action button turns the pages, and on the
 * last page it launches the brand's settings screen and finishes. The link below it closes the
 * tutorial without launching anything.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.ComponentName
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class PermissionTutorialActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    private fun open(brand: String): PermissionTutorialActivity {
        ShadowBuild.setBrand(brand)
        return Fixtures.start(PermissionTutorialActivity::class.java).get()
    }
    private fun PermissionTutorialActivity.next() = findViewById<View>(R.id.btnAction).performClick()

    @Test
    fun nextTurnsTheBrandPagesThenOpensTheAutoStartSettings() {
        // This brand has three pages. Two taps reach the last one, and only the third tap launches
        // the settings component and records is_auto_start_enabled.
        val screen = open("Redmi")
        val pager = screen.findViewById<ViewPager>(R.id.vpPermissions)
        assertEquals(3, pager.adapter!!.count)
        screen.next()
        screen.next()
        assertEquals(2, pager.currentItem)
        assertNull(shadowOf(screen).nextStartedActivity)
        screen.next()
        assertEquals(ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            Fixtures.nextStarted(screen).component)
        assertTrue(screen.isFinishing)
        assertTrue(Fixtures.prefs.getBoolean("is_auto_start_enabled", false))
    }

    @Test
    fun tecnoHasOnePageWhoseNextOpensItsSettingsAndNotNowCloses() {
        val tecno = open("TECNO")
        assertEquals(1, tecno.findViewById<ViewPager>(R.id.vpPermissions).adapter!!.count)
        // With a single page, the action button shows the oMirror string from the start.
        assertEquals(tecno.getString(R.string.oMirror), tecno.binding.actionButton.text)
        tecno.next()
        assertEquals("com.transsion.phonemaster", Fixtures.nextStarted(tecno).component!!.packageName)
        assertTrue(tecno.isFinishing)

        // A different brand is used here only to check that the link finishes the screen without
        // starting another.
        val other = open("samsung")
        other.findViewById<View>(R.id.tvPermissionLink).performClick()
        assertTrue(other.isFinishing)
        assertNull(shadowOf(other).nextStartedActivity)
    }
}
