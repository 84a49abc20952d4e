/*
 * Checks joining a circle by typing its code. The typed text is looked up under tokens/, a dialog
 * asks for confirmation, and a yes links the user and the circle in both directions. setUp stores
 * user id u2 in preferences and seeds one circle with one existing member before starting the
 * screen, so every test begins from that state. The type and answer helpers let the main looper
 * run after each action because the lookups and writes complete asynchronously.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import android.widget.EditText
import com.google.firebase.database.FirebaseDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class JoinCircleActivityTest {
    private lateinit var screen: JoinCircleActivity

    @Before
    fun setUp() {
        Fixtures.reset()
        Fixtures.prefs.edit().putString("user_id", "u2").commit()
        // Seeds the token index and the circle node in a single write. The token key is upper
        // case, so the lower-case input in the first test must still match it.
        FirebaseDatabase.getInstance().reference.updateChildren(
            mapOf("tokens/ABCDEF" to "c1", "circles/c1" to mapOf("circle_name" to "Family", "members" to mapOf("u1" to "u1")))
        )
        screen = Fixtures.start(JoinCircleActivity::class.java).get()
    }

    private fun type(code: String) {
        screen.findViewById<EditText>(R.id.otp_view).setText(code)
        Fixtures.idle()
    }

    private fun answer(button: Int) {
        // The dialog is read from the screen's dialogHelper, not through ShadowDialog. It must
        // already exist, which holds once a code has been typed.
        screen.dialogHelper.dialog!!.findViewById<View>(button).performClick()
        Fixtures.idle()
    }

    @Test
    fun typedCodeAgreedAddsMeToThatCircle() {
        type("abcdef")
        answer(R.id.btn_yes)
        assertEquals(mapOf("u1" to "u1", "u2" to "u2"), Fixtures.rtdb("circles/c1/members"))
        assertEquals(mapOf("c1" to "c1"), Fixtures.rtdb("users/u2/circles"))
        assertEquals(listOf("c1", "ABCDEF", "Family"),
            listOf("current_circle", "current_circle_code", "current_circle_name").map { Fixtures.prefs.getString(it, null) })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anUnknownCodeIsToldAndARefusalJoinsNothing() {
        type("ZZZZZZ")
        assertEquals(screen.getString(R.string.circle_code_not_found), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.dialogHelper.dialog!!.isShowing)

        screen.findViewById<EditText>(R.id.otp_view).setText("")
        type("ABCDEF")
        answer(R.id.btn_no)
        assertFalse(screen.dialogHelper.dialog!!.isShowing)
        // A refusal writes nothing: no users/u2 node appears, the member map keeps its single
        // entry, and the screen stays open.
        assertNull(Fixtures.rtdb("users/u2"))
        assertEquals(mapOf("u1" to "u1"), Fixtures.rtdb("circles/c1/members"))
        assertFalse(screen.isFinishing)
    }
}
