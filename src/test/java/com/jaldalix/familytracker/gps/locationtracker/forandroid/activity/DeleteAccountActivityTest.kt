/*
 * Robolectric tests of deleting an account. deleteAccount signs in anonymously, opens the screen,
 * taps delete and lets queued work finish. assertSignedOutAndRestarted checks the shared outcome:
 * account_status 1, no Firebase user, login flags and current circle cleared, and exactly one
 * StartActivity launch that clears the task while the screen finishes. The first test also checks
 * that the user leaves every circle but keeps the user node.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.Intent
import android.view.View
import app.profile.UserUtils
import com.google.firebase.auth.FirebaseAuth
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
class DeleteAccountActivityTest {
    @Before fun setUp() = Fixtures.reset()

    private fun deleteAccount(): DeleteAccountActivity {
        // Gives FirebaseAuth a current user, so the later null check shows that delete signed out.
        FirebaseAuth.getInstance().signInAnonymously()
        val screen = Fixtures.start(DeleteAccountActivity::class.java).get()
        screen.findViewById<View>(R.id.btn_delete_account).performClick()
        Fixtures.idle()
        return screen
    }

    private fun assertSignedOutAndRestarted(screen: DeleteAccountActivity) {
        // The account is marked with status 1 rather than removed. The flag reads default to true,
        // so only an explicitly written false passes.
        assertEquals(1L, Fixtures.rtdb("users/me/account_status"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertFalse(Fixtures.prefs.getBoolean("login_flag", true))
        assertFalse(Fixtures.prefs.getBoolean("permission_activity_flag", true))
        assertEquals("", Fixtures.prefs.getString("current_circle", null))
        val start = Fixtures.nextStarted(screen)
        assertEquals(StartActivity::class.java.name, start.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the back stack is dropped. The next read of
        // nextStartedActivity returning null proves there was only one launch.
        assertTrue(start.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull("started once", shadowOf(screen).nextStartedActivity)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun softDeleteLeavesEveryCircleAndStartsOver() {
        val me = Fixtures.rtdbUser("me", "Ann")
        Fixtures.rtdbUser("bob", "Bob")
        Fixtures.rtdbCircle("c2", "Work", "GHIJKL", "me", "bob")
        Fixtures.circlesSignIn(me, Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me", "bob"))
        Fixtures.prefs.edit().putBoolean("permission_activity_flag", true).commit()
        val screen = deleteAccount()
        // Both circles lose the user's membership while keeping bob, and users/me/circles is gone
        // entirely. The user node stays, with the encrypted name still decrypting to the stored
        // name.
        assertNull(Fixtures.rtdb("circles/c1/members/me"))
        assertNull(Fixtures.rtdb("circles/c2/members/me"))
        assertNull(Fixtures.rtdb("users/me/circles"))
        assertEquals("bob", Fixtures.rtdb("circles/c2/members/bob"))
        assertEquals("Ann", UserUtils.decryptMessage("me", Fixtures.rtdb("users/me/user_name") as String))
        assertSignedOutAndRestarted(screen)
    }

    @Test
    fun aUserWithoutCirclesIsDeletedToo() {
        // With no circles, the leave step has nothing to remove, yet the same sign-out and restart
        // must still happen.
        Fixtures.circlesSignIn(Fixtures.rtdbUser("me", "Ann"))
        assertSignedOutAndRestarted(deleteAccount())
    }
}
