/*
 * Robolectric tests of removing a member from the current circle. startWithThreeMembers seeds c1
 * with three users and opens the screen. rows lays out the member list and returns its TextView
 * rows. Tests compare sorted names, because the row order is not asserted. The second test
 * destroys the screen and checks that a later database change no longer reaches its memberIds.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class DeleteCircleMemberActivityTest {
    @Before fun setUp() = Fixtures.reset()

    private fun rows(list: RecyclerView): List<TextView> {
        // Measuring and laying out the RecyclerView creates its child views. Each row is cast to a
        // bare TextView, so the cast fails if a row's root view is anything else.
        list.measure(0, 0); list.layout(0, 0, 1080, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    private fun startWithThreeMembers(): ActivityController<DeleteCircleMemberActivity> {
        val me = Fixtures.rtdbUser("me", "Ann")
        Fixtures.rtdbUser("bob", "Bob")
        Fixtures.rtdbUser("cat", "Cat")
        Fixtures.circlesSignIn(me, Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me", "bob", "cat"))
        return Fixtures.start(DeleteCircleMemberActivity::class.java)
    }

    @Test
    fun removesTheChosenMemberOnBothSides() {
        val screen = startWithThreeMembers().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView_members)
        assertEquals(listOf("Ann", "Bob", "Cat"), rows(list).map { it.text.toString() }.sorted())

        // Remove with no member chosen does nothing.
        screen.findViewById<View>(R.id.btn_remove_member).performClick()
        // Remove with nothing selected must not raise any dialog; getLatestDialog is still null.
        assertNull(ShadowDialog.getLatestDialog())

        // Selecting a row by its text chooses that member; only then does remove raise the
        // confirmation.
        rows(list).first { it.text == "Bob" }.performClick()
        screen.findViewById<View>(R.id.btn_remove_member).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_yes).performClick()
        Fixtures.idle()
        // Removal deletes both sides of the link, the circle's members entry and the user's
        // circles entry. The shown list drops the row without the screen being reopened.
        assertNull(Fixtures.rtdb("circles/c1/members/bob"))
        assertNull(Fixtures.rtdb("users/bob/circles/c1"))
        assertEquals("cat", Fixtures.rtdb("circles/c1/members/cat"))
        assertEquals(listOf("Ann", "Cat"), rows(list).map { it.text.toString() }.sorted())
    }

    @Test
    fun aClosedScreenNoLongerHearsTheMembers() {
        val controller = startWithThreeMembers()
        // Destroying the screen must detach its members listener. Deleting cat afterwards
        // therefore leaves memberIds still holding all three ids.
        controller.pause().stop().destroy()
        FirebaseDatabase.getInstance().getReference("circles/c1/members/cat").removeValue()
        Fixtures.idle()
        assertEquals(listOf("bob", "cat", "me"), controller.get().memberIds.sorted())
    }
}
