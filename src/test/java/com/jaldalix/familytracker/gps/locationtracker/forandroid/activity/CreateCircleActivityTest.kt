/*
 * Robolectric tests of creating a circle. setUp stores a signed-in user u1 in prefs. Each test
 * fills the name, either by picking a suggestion or by typing, then taps create and confirms the
 * dialog. assertCurrentCircle then checks the new circle in prefs and in the database. The second
 * test forces the first drawn code to collide with an existing token.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class CreateCircleActivityTest {
    /**
     * A getter rather than a stored value, so each use reads Fixtures.prefs after reset has run
     * instead of an object captured when the test instance was built.
     */
    private val prefs get() = Fixtures.prefs

    @Before
    fun setUp() {
        Fixtures.reset()
        prefs.edit().putString("user_id", "u1").putString("fl_user", Gson().toJson(FLUser(user_id = "u1", user_name = "Ann"))).commit()
    }

    /** circles/<id>, tokens/<code> and users/u1/circles/<id> of the circle the prefs name current. */
    private fun assertCurrentCircle(name: String) {
        val id = prefs.getString("current_circle", "")!!
        val code = prefs.getString("current_circle_code", "")!!
        // The code must be exactly six capital letters; the assert message shows the code on
        // failure.
        assertTrue(code, code.matches(Regex("[A-Z]{6}")))
        assertEquals(name, prefs.getString("current_circle_name", null))
        val circle = Fixtures.rtdb("circles/$id") as Map<*, *>
        // The circle node must hold the chosen name, the same code, creator u1, and a members map
        // with only u1 mapped to itself.
        assertEquals(listOf(name, code, "u1", mapOf("u1" to "u1")), listOf("circle_name", "circle_code", "creator_id", "members").map(circle::get))
        assertEquals(id, Fixtures.rtdb("tokens/$code"))
        assertEquals(id, Fixtures.rtdb("users/u1/circles/$id"))
    }

    @Test
    fun pickedNameAgreedBecomesANewCircleUnderAFreshCodeThenHome() {
        val screen = Fixtures.start(CreateCircleActivity::class.java).get()
        // Tapping the suggestion row at adapter position 1 must copy screen.suggestions[1] into
        // the name field, and that text becomes the circle name.
        screen.findViewById<RecyclerView>(R.id.recyclerView_suggestion).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(screen.suggestions[1], screen.findViewById<EditText>(R.id.et_create_circle).text.toString())
        screen.findViewById<View>(R.id.btn_create_circle).performClick()
        // The create button opens a confirmation held by dialogHelper, and only its yes button
        // starts the write. Fixtures.idle then lets the database calls finish before the checks.
        screen.dialogHelper.dialog!!.findViewById<View>(R.id.btn_yes).performClick()
        Fixtures.idle()
        assertCurrentCircle(screen.suggestions[1])
        assertEquals(HomeActivity::class.java.name, Fixtures.nextStarted(screen).component!!.className)
    }

    @Test
    fun aTakenCodeIsNotReused() {
        // A token at AAAAAA already exists and maps to a value that is not a circle id.
        FirebaseDatabase.getInstance().getReference("tokens/AAAAAA").setValue("old")
        val screen = Fixtures.start(CreateCircleActivity::class.java).get()
        screen.findViewById<EditText>(R.id.et_create_circle).setText("Family")
        // firstCodeAllA(6) makes the first code drawn inside the block all A's, so creation meets
        // the taken token and must draw another code.
        Fixtures.firstCodeAllA(6) {
            screen.findViewById<View>(R.id.btn_create_circle).performClick()
            screen.dialogHelper.dialog!!.findViewById<View>(R.id.btn_yes).performClick()
            Fixtures.idle()
        }
        // The old token is unchanged and exactly one circle exists, so the clash neither overwrote
        // the token nor left an extra circle behind. The size check relies on reset leaving no
        // other circles.
        assertEquals("old", Fixtures.rtdb("tokens/AAAAAA"))
        assertEquals(1, (Fixtures.rtdb("circles") as Map<*, *>).size)
        assertCurrentCircle("Family")
    }
}
