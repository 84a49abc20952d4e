/*
 * Tests the member details screen. One member, bob, has a document and three location rows saved
 * to the app's Room database. His details are opened through UserUtils.openMemberDetails, which
 * should show his name and initial and list his history newest first, under a header for each day.
 * The test then disconnects through the popup menu and the confirm dialog. That should close the
 * screen, empty my members list, and mark my entry in bob's be_located as disconnected.
 */
package app.locator

import android.view.View
import android.widget.TextView
import app.location.LocationHistoryAdapter
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLBeLocated
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import java.util.GregorianCalendar
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class UserLocationFragmentTest {
    @Before
    fun setUp() = Fixtures.reset()

    /** Job 10: a member's details (profile, Room history by day), then disconnecting from them. */
    @Test
    fun memberDetailsShowProfileAndHistoryByDayThenDisconnect() {
        // bob is one of my members, and his document below lists me in be_located with
        // connectivity true.
        val me = Fixtures.signIn { members = mutableListOf(FLLocator("bob", true, true)) }
        val users = Fixtures.firestore.collection("users")
        users.document("bob").set(FLUser(user_id = "bob", user_name = UserUtils.encryptMessage("bob", "Bob"),
            be_located = mutableListOf(FLBeLocated(me.user_id, 1L, true))))
        // GregorianCalendar months start at 0, so 0 is January, and the hour is in the local time
        // zone.
        fun at(day: Int, hour: Int) = GregorianCalendar(2024, 0, day, hour, 0).timeInMillis
        val times = listOf(at(2, 10), at(2, 18), at(3, 9))
        val activity = Fixtures.start(MainActivity::class.java).get()
        val dao = (activity.application as MyApplication).database!!.getLocationDao()
        // Room refuses queries on the main thread unless told otherwise, so the saves run on
        // another thread that is joined before the test continues.
        thread { times.forEach { dao.saveUser(FLUser(user_id = "bob", user_name = "x", last_updated = it)) } }.join()

        // Called with the member id first and my id second, the same order as the details
        // fragment's arguments.
        UserUtils.openMemberDetails!!("bob", me.user_id!!)
        Fixtures.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<UserLocationFragment>().single()
        Fixtures.idleUntil("history") { fragment.recyclerView?.adapter != null }
        val view = fragment.requireView()
        assertEquals("Bob", view.findViewById<TextView>(R.id.person_name).text)
        assertEquals("B", view.findViewById<TextView>(R.id.first_letter).text)
        val rows = (fragment.recyclerView!!.adapter as LocationHistoryAdapter).users
        // Three entries over two days give a header for day 3 and its one row, then a header for
        // day 2 and its two rows.
        assertEquals(listOf(true, false, true, false, false), rows.map { it.isHeader })
        // Non-header rows come newest first, the reverse of the order they were saved in.
        assertEquals(times.reversed(), rows.filter { it.isHeader != true }.map { it.last_updated })

        view.findViewById<View>(R.id.select_map_type).performClick()
        fragment.popupWindow!!.contentView.findViewById<View>(R.id.menu_disconnect).performClick()
        // next_button confirms the disconnect.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.next_button).performClick()
        val container = activity.findViewById<View>(R.id.fragmentContainer)
        Fixtures.idleUntil("screen closed") { container.visibility == View.GONE }
        assertEquals(emptyList<FLLocator>(), users.document(me.user_id!!).get().result.toObject(FLUser::class.java)!!.members)
        val myEntry = users.document("bob").get().result.toObject(FLUser::class.java)!!.be_located!!.single()
        // My entry stays in bob's be_located, but its connectivity becomes false.
        assertEquals(me.user_id to false, myEntry.user_id to myEntry.user_connectivity)
    }
}
