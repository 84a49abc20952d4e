/*
 * Exercises the language picker. Clicking a RecyclerView row picks a language, ivFilter commits
 * the pick and ivBack leaves without saving. The next screen depends on state: welcome on a first
 * run, main for a signed-in user, and main in a fresh task when the picker was opened from
 * settings, where Back just finishes. The helpers fetch a bound row by adapter position, click and
 * drain the main looper, and read language_key anew each time.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.language

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.WelcomeActivity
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
class LanguageActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    private fun open(intent: Intent = Intent()) = Fixtures.start(LanguageActivity::class.java, intent).get()
    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and !! makes
     * the test fail there instead of clicking nothing.
     */
    private fun LanguageActivity.row(i: Int) =
        findViewById<RecyclerView>(R.id.languageRecylerView).findViewHolderForAdapterPosition(i)!!.itemView
    private fun LanguageActivity.tap(id: Int) = findViewById<View>(id).performClick().also { Fixtures.idle() }
    /**
     * A getter, so it reflects writes made after the screen's clicks.
     */
    private val saved get() = Fixtures.prefs.getString("language_key", null)

    @Test
    fun aPickedLanguageIsSavedAppliedAndMarkedNextTimeThenWelcome() {
        val screen = open()
        screen.row(2).performClick() // French (française)
        screen.tap(R.id.ivFilter)
        assertEquals("fr", saved)
        // The pick is stored under two keys, and both must hold the same code.
        assertEquals("fr", Fixtures.prefs.getString("dl_language", null))
        val next = Fixtures.nextStarted(screen)
        assertEquals(WelcomeActivity::class.java.name, next.component!!.className)
        assertFalse(next.getBooleanExtra("is_from_settings", true))
        val welcome = Fixtures.start(WelcomeActivity::class.java, next).get()
        // Confirms the choice is applied to the next screen's configuration, not only saved.
        assertEquals("fr", welcome.resources.configuration.locales[0].language)

        // The screen reads its pick back: the row is marked, and Done alone keeps it.
        val again = open()
        assertEquals(View.VISIBLE, again.row(2).findViewById<View>(R.id.ivLanguageCheck).visibility)
        assertEquals(View.INVISIBLE, again.row(0).findViewById<View>(R.id.ivLanguageCheck).visibility)
        // Removing the saved key and then pressing Done shows that the screen writes back its own
        // marked row, not a value left in prefs.
        Fixtures.prefs.edit().remove("language_key").commit()
        again.tap(R.id.ivFilter)
        assertEquals("fr", saved)
    }

    @Test
    fun signedInUsersGoToMainAndFromSettingsItReturnsThere() {
        // A signed-in user makes main, not welcome, the next screen.
        Fixtures.signIn()
        val first = open()
        first.tap(R.id.ivBack) // Back saves nothing and goes on like Done
        assertNull(saved)
        assertEquals(MainActivity::class.java.name, Fixtures.nextStarted(first).component!!.className)
        val noPick = open()
        noPick.tap(R.id.ivFilter) // no pick: the device language
        assertEquals("en", saved)
        assertEquals(MainActivity::class.java.name, Fixtures.nextStarted(noPick).component!!.className)

        val settings = Intent().putExtra("is_from_settings", true)
        val fromSettings = open(settings)
        fromSettings.row(3).performClick() // Spanish (Español)
        fromSettings.tap(R.id.ivFilter)
        assertEquals("es", saved)
        val main = Fixtures.nextStarted(fromSettings)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Comparing the whole flags value requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, main.flags)
        val leave = open(settings)
        leave.tap(R.id.ivBack)
        assertTrue(leave.isFinishing)
        // Back from settings finishes the picker and starts nothing.
        assertNull(shadowOf(leave).nextStartedActivity)
    }
}
