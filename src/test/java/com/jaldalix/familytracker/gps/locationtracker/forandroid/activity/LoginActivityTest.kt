/*
 * Covers Google sign-in through a faked sign-in result, guest sign-in, and start-up routing that
 * jumps ahead when preferences record a finished onboarding step. Google accounts are built from a
 * three-part token whose middle part is base64url JSON with name, email and picture. A new user is
 * written to users/<uid> with the name encrypted by UserUtils, cached as JSON under fl_user, and
 * sent to ProfileActivity. A known user keeps the stored node and goes to HomeActivity.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.EditText
import app.profile.UserUtils
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Fixtures
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() = Fixtures.reset()

    /** Taps Google sign-in and answers the sign-in screen with [account] (null: cancelled). */
    private fun signInWithGoogle(account: GoogleSignInAccount?): LoginActivity {
        val login = Fixtures.start(LoginActivity::class.java).get()
        login.findViewById<View>(R.id.sign_in_button).performClick()
        // The sign-in screen is requested for a result with code 1122. Clearing the started list
        // afterwards keeps it from being taken for the next screen the test inspects.
        val request = shadowOf(login).nextStartedActivityForResult
        assertEquals(1122, request.requestCode)
        shadowOf(login).clearNextStartedActivities()
        // The account is returned under the googleSignInAccount extra with RESULT_OK even when it
        // is null, so a cancel is modelled as an OK result with no account.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        Fixtures.idle()
        return login
    }

    private fun googleAccount(name: String): GoogleSignInAccount {
        val claims = """{"name":"$name","email":"ann@example.com","picture":"https://example.com/ann.png"}"""
        // Only the middle segment carries data; it is base64url without padding. The outer
        // segments are fixed text.
        return GoogleSignInAccount("g-1", "h." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + ".s")
    }

    @Test
    fun newGoogleUserIsSavedUnderItsUidAndGoesOnToProfile() {
        val login = signInWithGoogle(googleAccount("Ann Lee"))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val saved = Fixtures.rtdb("users/$uid") as Map<*, *>
        assertEquals("Ann Lee", UserUtils.decryptMessage(uid, saved["user_name"] as String))
        assertEquals("https://example.com/ann.png", saved["user_profile"])
        assertEquals(uid, Fixtures.prefs.getString("user_id", null))
        assertEquals(uid, Gson().fromJson(Fixtures.prefs.getString("fl_user", ""), FLUser::class.java).user_id)
        val next = Fixtures.nextStarted(login)
        assertEquals(ProfileActivity::class.java.name, next.component!!.className)
        assertEquals(uid, next.getParcelableExtra<FLUser>("fl_user")!!.user_id)
    }

    @Test
    fun guestIsNamedAfterThePhoneAndTheProfileScreenOpens() {
        val login = Fixtures.start(LoginActivity::class.java).get()
        login.findViewById<View>(R.id.tv_guest).performClick()
        Fixtures.idle()
        val next = Fixtures.nextStarted(login)
        assertEquals(ProfileActivity::class.java.name, next.component!!.className)
        val profile = Fixtures.start(ProfileActivity::class.java, next).get()
        assertEquals(Build.BRAND + " " + Build.MODEL, profile.findViewById<EditText>(R.id.et_name).text.toString())
    }

    @Test
    fun knownUserKeepsTheStoredRecordAndGoesHome() {
        val credential = GoogleAuthProvider.getCredential(googleAccount("Ann Lee").idToken, null)
        // Signing in once creates the auth user, so its uid is known before the database node is
        // seeded. Signing out makes the later Google flow start with no current user.
        val uid = FirebaseAuth.getInstance().signInWithCredential(credential).result.user!!.uid
        FirebaseAuth.getInstance().signOut()
        val stored = mapOf("user_id" to uid, "user_name" to UserUtils.encryptMessage(uid, "Old Name"), "circles" to mapOf("c1" to "c1"))
        FirebaseDatabase.getInstance().getReference("users/$uid").setValue(stored)

        val login = signInWithGoogle(googleAccount("Ann Lee"))
        // Comparing against the whole seeded map shows that login overwrote nothing on an existing
        // user, including the old encrypted name.
        assertEquals(stored, Fixtures.rtdb("users/$uid"))
        val flUser = Gson().fromJson(Fixtures.prefs.getString("fl_user", ""), FLUser::class.java)
        assertEquals("Old Name", UserUtils.decryptMessage(uid, flUser.user_name!!))
        assertEquals(uid, Fixtures.prefs.getString("user_id", null))
        assertEquals(HomeActivity::class.java.name, Fixtures.nextStarted(login).component!!.className)
    }

    @Test
    fun cancelledSignInStaysHereWithTheLoaderGone() {
        val login = signInWithGoogle(null)
        assertEquals(View.GONE, login.findViewById<View>(R.id.constraintLayout_avi).visibility)
        // sign_in_click_flag must be false after a cancel, because the last test shows that a true
        // flag stops the start-up redirect.
        assertFalse(Fixtures.prefs.getBoolean("sign_in_click_flag", true))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun startGoesOnToTheStoredStepUnlessASignInIsUnderway() {
        val steps = mapOf(
            "login_flag" to HomeActivity::class.java,
            "permission_activity_flag" to JoinCreateActivity::class.java,
            "profile_activity_flag" to PermissionActivity::class.java
        )
        // Each pass clears preferences and sets one flag, so each mapping is checked alone. A
        // profile flag leads to PermissionActivity and a permission flag leads to
        // JoinCreateActivity, one step past the screen the flag names.
        for ((flag, screen) in steps) {
            Fixtures.prefs.edit().clear().putBoolean(flag, true).commit()
            assertEquals(screen.name, Fixtures.nextStarted(Fixtures.start(LoginActivity::class.java).get()).component!!.className)
        }
        // The profile flag from the last pass is still set, because mapOf keeps insertion order.
        // Even so, a pending sign-in click stops the redirect.
        Fixtures.prefs.edit().putBoolean("sign_in_click_flag", true).commit()
        assertNull(shadowOf(Fixtures.start(LoginActivity::class.java).get()).nextStartedActivity)
    }
}
