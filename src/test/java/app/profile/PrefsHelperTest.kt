package app.profile

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PrefsHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun readsWhatTheSignInWroteToTheDefaultPreferences() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "uid-1").apply()
        assertEquals("uid-1", PrefsHelper.getInstance(context).getString("user_id"))
        assertEquals("", PrefsHelper.get(context).getString("absent"))
    }

    @Test
    fun flagsAndRemoval() {
        val prefs = PrefsHelper.getPrefs(context)
        assertFalse(prefs.getBoolean("isOutside"))
        prefs.setFlag("isOutside")
        assertTrue(PrefsHelper.getInstance(context).getBoolean("isOutside"))
        prefs.removeKey("isOutside")
        assertFalse(prefs.getBoolean("isOutside"))
        prefs.put("selectedTheme", "darkMode")
        assertEquals("darkMode", prefs.sharedPreferences.getString("selectedTheme", null))
        prefs.remove("selectedTheme")
        assertEquals("", prefs.getString("selectedTheme"))
    }
}
