/*
 * Robolectric tests of guest sign-in. login types a name, taps Get started, waits for the screen
 * to finish and checks that MainActivity follows, then reads back the Firestore user document for
 * the signed-in uid. Tests check that the user's values agree across Firebase Auth, Firestore, the
 * local DAO row and the current_user preference. They also check that a taken family code is not
 * reused, that an offline tap only warns, and that a login finishing while the screen is paused
 * opens Main on resume.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.net.ConnectivityManager
import android.os.Build
import android.view.View
import android.widget.EditText
import app.profile.UserUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLToken
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
class GuestLoginTest {
    @Before
    fun setUp() = Fixtures.reset()

    /** Types [name], taps "Get started" and waits for the screen to hand on; returns the user it stored. */
    private fun login(name: String): FLUser {
        val screen = Fixtures.start(GuestLogin::class.java).get()
        screen.findViewById<EditText>(R.id.etGuestName).setText(name)
        screen.findViewById<View>(R.id.btnLogin).performClick()
        // Waits on the screen finishing rather than a single idle, so the test holds until the
        // login flow hands off.
        Fixtures.idleUntil { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, Fixtures.nextStarted(screen).component!!.className)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // Task.result throws if the task has not completed, so this relies on the Firestore read
        // having finished already.
        return Fixtures.firestore.collection("users").document(uid).get().result.toObject(FLUser::class.java)!!
    }

    private fun token(code: String) = Fixtures.firestore.collection("tokens").document(code).get().result

    @Test
    fun aGuestNameSignsInWithItsOwnFamilyCodeAndOpensMain() {
        val user = login("Ann")
        val uid = user.user_id!!
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(uid, Fixtures.prefs.getString("user_id", null))
        // The stored name is encrypted with the uid and must decrypt to the typed name. fcm_id
        // must equal the current messaging token.
        assertEquals("Ann", UserUtils.decryptMessage(uid, user.user_name!!))
        assertEquals(FirebaseMessaging.getInstance().token.result, user.fcm_id)
        val code = user.current_circle!!
        // The family code is eight capital letters or digits, and its token document records the
        // creator under the key creater_id.
        assertTrue(code, code.matches(Regex("[A-Z0-9]{8}")))
        assertEquals(uid, token(code).getString("creater_id"))

        val dao = (Fixtures.app as MyApplication).database.getLocationDao()
        // The DAO query runs on a separate executor thread, and get() blocks until the row is
        // returned.
        val row = Executors.newSingleThreadExecutor().submit<FLUser?> { dao.getUser(uid) }.get()!!
        assertEquals(code, row.current_circle)
        assertEquals(user.user_name, row.user_name)
        // The same code must appear in the local row and in the current_user JSON in prefs, and
        // login_flag_new must be set.
        assertEquals(code, Gson().fromJson(Fixtures.prefs.getString("current_user", ""), FLUser::class.java).current_circle)
        assertTrue(Fixtures.prefs.getBoolean("login_flag_new", false))
    }

    @Test
    fun anEmptyNameTakesTheDeviceNameAndATakenCodeIsNotHandedOutAgain() {
        // A token at AAAAAAAA already belongs to another creator before login runs.
        Fixtures.firestore.collection("tokens").document("AAAAAAAA").set(FLToken("AAAAAAAA", "", "someone", 1L))
        val user = Fixtures.firstCodeAllA(8) { login("   ") } // "AAAAAAAA" is drawn first, then another code

        // A name made only of spaces counts as empty and is replaced by the device brand and
        // model, joined by a space.
        assertEquals("${Build.BRAND} ${Build.MODEL}", UserUtils.decryptMessage(user.user_id!!, user.user_name!!))
        // The taken code is skipped: the user gets another code whose token names them, and the
        // old token keeps its creator.
        assertNotEquals("AAAAAAAA", user.current_circle)
        assertEquals(user.user_id, token(user.current_circle!!).getString("creater_id"))
        assertEquals("someone", token("AAAAAAAA").getString("creater_id"))
    }

    @Test
    fun offlineGetStartedOnlyWarnsClearEmptiesTheNameAndBackLeaves() {
        // With no active network, the screen's connectivity check sees the device as offline.
        shadowOf(Fixtures.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = Fixtures.start(GuestLogin::class.java).get()
        val name = screen.findViewById<EditText>(R.id.etGuestName)
        val clear = screen.findViewById<View>(R.id.ivClearName)
        name.setText("Ann")
        assertEquals(View.VISIBLE, clear.visibility)
        screen.findViewById<View>(R.id.btnLogin).performClick()
        Fixtures.idle()
        // Get started only shows a warning dialog, and no Firebase user is created.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Clear empties the field and hides itself as INVISIBLE. Back then finishes the screen
        // without starting any activity.
        clear.performClick()
        assertEquals("", name.text.toString())
        assertEquals(View.INVISIBLE, clear.visibility)
        screen.findViewById<View>(R.id.ivBackButton).performClick()
        assertTrue(screen.isFinishing)
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun aLoginThatEndsWhileTheScreenIsAwayOpensMainOnReturn() {
        val controller = Fixtures.start(GuestLogin::class.java)
        // Login starts with the name left empty, and the screen is paused at once, so the flow
        // completes while the screen is away.
        controller.get().findViewById<View>(R.id.btnLogin).performClick()
        controller.pause()
        // login_flag_new turning true marks the finished login. While paused, no activity may
        // start.
        Fixtures.idleUntil { Fixtures.prefs.getBoolean("login_flag_new", false) }
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        // Resuming must start MainActivity from the login that finished while the screen was away.
        controller.resume()
        assertEquals(MainActivity::class.java.name, Fixtures.nextStarted(controller.get()).component!!.className)
    }
}
