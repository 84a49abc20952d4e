/*
 * Robolectric tests drive the Be-Located page of MainActivity against Fixtures' Firestore. Each
 * test seeds user and token documents, opens the page, clicks through rows and dialogs, and then
 * waits with Fixtures.idleUntil until the list or the stored documents reach the expected state.
 * Names and battery levels are stored encrypted with each user's id, and the rows are checked for
 * the plain values. Dialogs are found through ShadowDialog.getLatestDialog, so each check relies
 * on the click that opened the dialog having come just before.
 */
package app.locator

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLBeLocated
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLToken
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class BeLocatedFragmentTest {
    /**
     * A getter rather than a stored value, so the collection is looked up on every use and follows
     * whatever Fixtures.firestore is after reset.
     */
    private val users get() = Fixtures.firestore.collection("users")

    @Before
    fun setUp() = Fixtures.reset()

    /**
     * set writes the whole document and replaces any earlier one with the same id. The battery
     * level of 57 is why rows are expected to show "57%".
     */
    private fun person(id: String, name: String, vararg members: FLLocator) = users.document(id).set(FLUser(user_id = id,
        user_name = UserUtils.encryptMessage(id, name), battery_percent = UserUtils.encryptBatteryLevel(57, id), members = members.toMutableList()))

    private fun doc(id: String) = users.document(id).get().result.toObject(FLUser::class.java)!!

    /** MainActivity on the Be-Located page (its bottom-bar button). */
    private fun openBeLocated(): BeLocatedFragment {
        val activity = Fixtures.start(MainActivity::class.java).get()
        // The page is opened through its bottom-bar button, then idled so the fragment is added
        // before the lookup below.
        activity.findViewById<View>(R.id.addMemberButton).performClick()
        Fixtures.idle()
        // single() fails the test if the page is missing or was added twice.
        return activity.supportFragmentManager.fragments.filterIsInstance<BeLocatedFragment>().single()
    }

    private fun row(fragment: BeLocatedFragment, position: Int): View {
        // The list is laid out at 1080 by 2000 so holders get bound. A position with no bound
        // holder returns null, and !! then fails the test.
        fragment.userList!!.run { measure(0, 0); layout(0, 0, 1080, 2000) }
        return fragment.userList!!.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun confirm() {
        // Presses OK on whatever dialog opened last, so it must follow right after the click that
        // opens the confirmation.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok).performClick()
    }

    /** Job 11: the people I share with, search, remove a disconnected one, hide my location from another. */
    @Test
    fun listsMyPeopleSearchesRemovesAndHidesMyLocation() {
        val me = Fixtures.signIn { be_located = mutableListOf(FLBeLocated("bob", 1L, true), FLBeLocated("cid", 1L, false)) }
        person("bob", "Bob", FLLocator(me.user_id, true, true))
        person("cid", "Cid", FLLocator(me.user_id, true, true))
        val fragment = openBeLocated()
        // Waits until both people are listed before any row is read.
        Fixtures.idleUntil("list") { fragment.userAdapter?.itemCount == 2 }
        row(fragment, 0).run {
            assertEquals("Bob", findViewById<TextView>(R.id.tv_userName).text)
            assertEquals("57%", findViewById<TextView>(R.id.tv_battery_value).text)
            assertTrue(findViewById<SwitchCompat>(R.id.sw_location).isChecked)
        }

        // The filter is checked straight after setText with no idle, so the search must update the
        // adapter synchronously.
        fragment.searchInput!!.setText("ci")
        assertEquals(listOf("cid"), fragment.userAdapter!!.users.map { it?.user_id })
        // With only cid left by the filter, row 0 is cid. Confirming the removal must empty cid's
        // members and leave only bob in my be_located.
        row(fragment, 0).findViewById<View>(R.id.iv_RemoveUser).performClick()
        confirm()
        Fixtures.idleUntil("removed") { doc("cid").members!!.isEmpty() }
        assertEquals(listOf("bob"), doc(me.user_id!!).be_located!!.map { it.user_id })

        // Once the search is cleared, the list is rebuilt from my updated document and has a
        // single row, bob.
        fragment.searchInput!!.setText("")
        Fixtures.idleUntil("list follows my doc") { fragment.userAdapter?.itemCount == 1 }
        // The click goes to fl_switch. After confirming, bob's only member entry must have
        // user_visibility false.
        row(fragment, 0).findViewById<View>(R.id.fl_switch).performClick()
        confirm()
        Fixtures.idleUntil("hidden") { doc("bob").members!!.single().user_visibility == false }
    }

    /** A row refilled for a changed user shows that user: the switch off once my entry is gone, then no initial for no name. */
    @Test
    fun aRefilledRowShowsTheChangedUsersSwitchAndInitial() {
        val me = Fixtures.signIn { be_located = mutableListOf(FLBeLocated("bob", 1L, true)) }
        person("bob", "Bob", FLLocator(me.user_id, true, true))
        val fragment = openBeLocated()
        Fixtures.idleUntil("list") { fragment.userAdapter?.itemCount == 1 }
        assertTrue(row(fragment, 0).findViewById<SwitchCompat>(R.id.sw_location).isChecked)

        // set replaces bob's whole document, so the new one has no members and my entry is gone.
        person("bob", "Bob") // Bob took me out of his members
        Fixtures.idleUntil("Bob's change") { fragment.userAdapter!!.users.single()!!.members!!.isEmpty() }
        assertFalse(row(fragment, 0).findViewById<SwitchCompat>(R.id.sw_location).isChecked)

        users.document("bob").set(FLUser(user_id = "bob", user_name = "")) // and has no name
        Fixtures.idleUntil("Bob's name") { fragment.userAdapter!!.users.single()!!.user_name == "" }
        assertEquals("", row(fragment, 0).findViewById<TextView>(R.id.tv_user_first_letter).text.toString()) // not Bob's "B"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17)) // the frame the refills asked for, not left to the next test
    }

    /** Before my user doc has arrived, the profile icon and the add-person footer do nothing. */
    @Test
    fun profileIconAndFooterWaitForMyUser() {
        // No document is written for this id, so my user never arrives while the page is open.
        Fixtures.prefs.edit().putString("user_id", "notYetLoaded").commit()
        val view = openBeLocated().requireView()
        val before = ShadowDialog.getLatestDialog()
        for (id in listOf(R.id.icon_2, R.id.footer_layout)) {
            ShadowSystemClock.advanceBy(Duration.ofHours(1)) // past ClickUtils' double-click guard
            view.findViewById<View>(id).performClick()
        }
        Fixtures.idle()
        // The latest dialog is the same before and after, so neither click opened one.
        assertSame(before, ShadowDialog.getLatestDialog())
    }

    /** Job 12: join by a family code; an empty and an unknown code are refused. */
    @Test
    fun joinsByFamilyCodeAndRefusesEmptyAndUnknownCodes() {
        val me = Fixtures.signIn(code = "MINE0001")
        person("dan", "Dan")
        // The token document named by the code points to dan; NOSUCH01 has no document.
        Fixtures.firestore.collection("tokens").document("DANCODE1").set(FLToken("DANCODE1", "", "dan", 1L))
        val fragment = openBeLocated()
        ShadowSystemClock.advanceBy(Duration.ofHours(1)) // past ClickUtils' double-click guard
        fragment.requireView().findViewById<View>(R.id.footer_layout).performClick()
        val addPerson: Dialog = ShadowDialog.getLatestDialog()

        // Waits until a new dialog replaces the latest one, then returns and dismisses it, so the
        // add-person dialog stays open for the next try.
        fun join(code: String): Dialog {
            addPerson.findViewById<EditText>(R.id.family_code_input).setText(code)
            val before = ShadowDialog.getLatestDialog()
            addPerson.findViewById<View>(R.id.join_button).performClick()
            Fixtures.idleUntil("answer to $code") { ShadowDialog.getLatestDialog() != before }
            return ShadowDialog.getLatestDialog().also { it.dismiss() }
        }
        // The empty code and the unknown code must both show the invalid-code alert while the
        // add-person dialog stays open.
        for (code in listOf("", "NOSUCH01")) {
            assertEquals(fragment.getString(R.string.invalidFamilyCodeAlert), join(code).findViewById<TextView>(R.id.tvTitle).text)
            assertTrue(addPerson.isShowing)
        }
        val ask = join("DANCODE1")
        // A known code first asks for confirmation; nothing is written until OK is pressed.
        assertEquals(fragment.getString(R.string.be_located_share_title), ask.findViewById<TextView>(R.id.dialog_title).text)
        ask.findViewById<View>(R.id.ok).performClick()
        Fixtures.idleUntil("joined") { doc(me.user_id!!).be_located!!.any { it.user_id == "dan" } }
        val mine = doc("dan").members!!.single()
        // Joining adds me to dan's members with user_connectivity true.
        assertEquals(me.user_id to true, mine.user_id to mine.user_connectivity)
    }
}
