/*
 * Tests the map screen: member markers and list rows, how each row binds its own member, the map
 * type choice, removing a member, and the chain of location and notification permission prompts.
 * Each test first calls start. It grants the given permissions, signs in with three members whose
 * documents are written to the test Firestore with names and coordinates encrypted under each
 * member's id, and launches MainActivity. start sets the fields me, activity and controller, which
 * the helpers below then use. rows forces a tall layout so every row exists as a child view, and
 * answer replays the last permission request with chosen results.
 */
package app.locator

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.POST_NOTIFICATIONS
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.profile.UserUtils
import com.bumptech.glide.request.Request
import com.google.android.gms.maps.GoogleMap
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLBeLocated
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class LocatorFragmentTest {
    /**
     * Set by start. Its user_id is what the members' be_located entries point back to, and it is
     * the second argument of the details screen.
     */
    private lateinit var me: FLUser
    private lateinit var activity: MainActivity
    /**
     * Kept so a test can pause and resume the same activity, which is how returning from the
     * settings page is modelled.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @Before fun setUp() = Fixtures.reset()

    /**
     * Granting all four lets start skip every prompt. The permission tests pass fewer or none.
     */
    private val all = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION, POST_NOTIFICATIONS)

    /** Me with members u1, u2 (sharing) and u3 (stopped sharing), their docs as the app writes them. */
    private fun start(vararg granted: String, battery: (Int, String) -> String = { i, id -> UserUtils.encryptBatteryLevel(50 + i, id) },
                      photo: (Int) -> String = { "" }): LocatorFragment {
        // Granted before the activity starts, so the fragment's first permission check already
        // sees them.
        shadowOf(Fixtures.app).grantPermissions(*granted)
        Fixtures.prefs.edit().putBoolean("location_share_flag", true).commit() // the onboarding's Welcome screen set it
        val ids = listOf("u1", "u2", "u3")
        // Member i gets battery(i, id), by default 50 + i encrypted with that member's id. Only
        // the first two (i < 2) are marked as sharing, which is why u3 gets no marker.
        me = Fixtures.signIn { members = ids.mapIndexed { i, id -> FLLocator(id, true, i < 2, battery_percent = battery(i, id)) }.toMutableList() }
        // Member i gets the name Mem i and coordinates 10+i and 20+i, encrypted with its own id.
        // For example, u2 is Mem1 at 11.0, 21.0, and each member holds a be_located entry pointing
        // at me.
        ids.forEachIndexed { i, id ->
            Fixtures.firestore.collection("users").document(id).set(FLUser(user_id = id, user_name = UserUtils.encryptMessage(id, "Mem$i"), user_profile = photo(i),
                latitude = UserUtils.encryptDouble(id, 10.0 + i), longitude = UserUtils.encryptDouble(id, 20.0 + i),
                be_located = mutableListOf(FLBeLocated(me.user_id, 0, true))))
        }
        controller = Fixtures.start(MainActivity::class.java)
        activity = controller.get()
        // single() fails unless exactly one LocatorFragment is attached after launch.
        return activity.supportFragmentManager.fragments.filterIsInstance<LocatorFragment>().single()
    }

    private val LocatorFragment.list get() = requireView().findViewById<RecyclerView>(R.id.members_list)

    /** The list's rows as shown, laid out tall enough for all of them. */
    private fun LocatorFragment.rows(): List<View> {
        // Waits until the adapter has items, because the list fills only after the member
        // documents are read.
        Fixtures.idleUntil("member list") { (list.adapter?.itemCount ?: 0) > 0 }
        // An exact 1080 by 6000 measure makes the list tall enough for RecyclerView to lay out
        // every row as a child. At a normal height only the visible rows would exist.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(6000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        // Children are returned in layout order, top to bottom.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Returns "memberId/ownerId" from the details fragment's arguments. It returns null when no
     * UserLocationFragment is in the container, or when the container is hidden, so a details
     * screen closed by hiding the container counts as not shown.
     */
    private fun shownDetailsOf(): String? = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? UserLocationFragment)
        ?.takeIf { activity.binding.fragmentContainer.visibility == View.VISIBLE }?.arguments?.let { it.getString("param1") + "/" + it.getString("param2") }

    @Test
    fun membersShownAsMarkersAndRowsOpenTheirDetails() {
        val f = start(*all)
        val rows = f.rows()
        val map = f.googleMap!!
        // Only u1 and u2 share, so there are two markers. Their titles are member ids and their
        // positions are the decrypted coordinates.
        assertEquals(listOf("u1 10.0 20.0", "u2 11.0 21.0"), map.markers.map { "${it.title} ${it.position.latitude} ${it.position.longitude}" })
        // Rows appear in reverse of the member list, with Mem2 first, so rows[2] is Mem0, the u1
        // row clicked below.
        assertEquals(listOf("Mem2", "Mem1", "Mem0"), rows.map { it.findViewById<TextView>(R.id.tv_userName).text.toString() })
        // The count in the status text is the two sharing members, not all three.
        assertEquals("Connected (2)", f.status_text!!.text.toString())

        // Clicking the second marker, u2, opens u2's details with my id as the second argument.
        map.onMarkerClickListener.onMarkerClick(map.markers[1])
        Fixtures.idle()
        assertEquals("u2/${me.user_id}", shownDetailsOf())
        // Back closes the details screen, so the row click below opens a fresh one.
        activity.onBackPressed()
        Fixtures.idle()
        rows[2].findViewById<View>(R.id.fl_openUserDetail).performClick()
        Fixtures.idle()
        assertEquals("u1/${me.user_id}", shownDetailsOf())
    }

    /**
     * A row shows its own member: the letter behind a photo that fails, no battery where it can't be read, and
     * no photo still loading for the member its holder showed before.
     */
    @Test
    fun rowsShowTheirOwnMemberOnly() {
        // A real 4x4 PNG in the files directory, so the first member's photo can actually load.
        val photo = File(Fixtures.app.filesDir, "u1.png").also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }
        // Photos are chosen by index: u1 gets the real file, u2 a missing file, and u3 none. The
        // battery text can be decrypted for no one.
        val f = start(*all, battery = { _, _ -> "unreadable" }, photo = { listOf(Uri.fromFile(photo).toString(), "file:///no/such/photo.png", "")[it] })
        val rows = f.rows() // Mem2 (no photo), Mem1 (a photo that fails), Mem0 (its photo still loading)
        // Rebinding Mem0's holder to position 0 (Mem2) while Mem0's photo is still loading lets
        // the checks below see whether that old load still lands in the row.
        f.list.adapter!!.bindViewHolder(f.list.getChildViewHolder(rows[2]), 0) // Mem0's holder refilled for Mem2
        // Glide keeps its request as the view tag under glide_custom_view_target_tag. Waiting
        // until none is running means every load has finished or failed.
        Fixtures.idleUntil("the photos load") { rows.none { (it.findViewById<View>(R.id.iv_profileView)
            .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as Request?)?.isRunning == true } }
        // Every name starts with M, so the letter view holds M in every row, including the one
        // whose photo failed.
        assertEquals(listOf("M", "M", "M"), rows.map { it.findViewById<TextView>(R.id.tv_user_first_letter).text.toString() })
        // rows[2] now shows Mem2, who has no photo, so its image stays hidden even though Mem0's
        // load had started in that view.
        assertEquals(View.GONE, rows[2].findViewById<View>(R.id.iv_profileView).visibility)
        // Mem1's battery text cannot be decrypted, so both the value and its icon are hidden
        // rather than showing a wrong number.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.tv_battery_value).visibility)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.iv_battery_status).visibility)
    }

    @Test
    fun mapTypeChosenIsAppliedAndKept() {
        var f = start(*all)
        // Opens the map-type dialog from the third button, taps the given tab, then closes the
        // dialog with its close button.
        fun choose(tab: Int) {
            f.requireView().findViewById<View>(R.id.third).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<View>(tab).performClick()
            dialog.findViewById<View>(R.id.close).performClick()
        }
        choose(R.id.hybrid_con)
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, f.googleMap!!.mapType)
        // A second MainActivity starts as a new launch would. Seeing hybrid there shows the choice
        // was stored, not only set on the old map.
        activity = Fixtures.start(MainActivity::class.java).get() // the app started again
        f = activity.supportFragmentManager.fragments.filterIsInstance<LocatorFragment>().single()
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, f.googleMap!!.mapType)
        // Choosing normal after the relaunch shows the stored choice can still be changed.
        choose(R.id.normal)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, f.googleMap!!.mapType)
    }

    @Test
    fun removingAMemberAsksThenUpdatesBothDocs() {
        val f = start(*all)
        // Reads one array field of a user document, members or be_located, as the list of each
        // entry's user_id.
        fun members(id: String, field: String) = (Fixtures.firestore.collection("users").document(id).get().result.get(field) as List<*>)
            .map { (it as Map<*, *>)["user_id"] }
        // Row 0 is Mem2, that is member u3, and its remove icon must be visible.
        val removeIcon = f.rows()[0].findViewById<View>(R.id.iv_RemoveUser)
        assertEquals(View.VISIBLE, removeIcon.visibility)
        removeIcon.performClick()
        // Cancelling the confirm dialog must leave my members list untouched.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_cancel).performClick()
        Fixtures.idle()
        assertEquals(listOf("u1", "u2", "u3"), members(me.user_id!!, "members"))

        removeIcon.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm_dialog).performClick()
        // The list dropping to two rows is the sign that removal has finished.
        Fixtures.idleUntil("removal") { f.list.adapter!!.itemCount == 2 }
        assertEquals(listOf("u1", "u2"), members(me.user_id!!, "members"))
        // Removal updates both sides: u3 leaves my members and my entry leaves u3's be_located,
        // while u2's entry for me is kept.
        assertEquals(emptyList<Any>(), members("u3", "be_located"))
        assertEquals(listOf(me.user_id), members("u2", "be_located"))
        // The overlay shown during removal is hidden again afterwards.
        assertEquals(View.GONE, activity.overlayView!!.visibility)
    }

    /** The user answers the last system permission dialog, granting [granted]. */
    private fun answer(vararg granted: String): List<String> {
        // The shadow grant is set first, so permission checks made after the callback agree with
        // the results passed in.
        shadowOf(Fixtures.app).grantPermissions(*granted)
        val request = shadowOf(activity).lastRequestedPermission
        val asked = request.requestedPermissions
        // Each asked permission gets 0 (PERMISSION_GRANTED) if it is in granted, otherwise -1
        // (PERMISSION_DENIED). For example, answer() with no arguments denies every permission
        // asked.
        activity.onRequestPermissionsResult(request.requestCode, asked, IntArray(asked.size) { if (asked[it] in granted) 0 else -1 })
        Fixtures.idle()
        // Returns what the app asked for, so tests can check which permissions went into one
        // request.
        return asked.toList()
    }

    private fun LocatorFragment.permissionButton(): TextView {
        // Fails unless the background-permission dialog is showing, so every call also checks that
        // the dialog is up.
        assertTrue(backgroundPermissionDialog!!.isShowing)
        return backgroundPermissionDialog!!.findViewById(R.id.permission_button)
    }

    /**
     * Idles first so a click's started activity is queued, then returns its action, or null if
     * nothing started.
     */
    private fun lastPageStarted() = Fixtures.idle().let { shadowOf(activity).nextStartedActivity?.action }

    @Test
    fun permissionChainForegroundThenBackgroundThenSettings() {
        // Nothing is granted, so the fragment asks as soon as it starts.
        val f = start()
        // What the system's location dialog can grant; background is only ever granted in settings.
        val asked = answer(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, POST_NOTIFICATIONS)
        assertTrue(asked.containsAll(listOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)))
        assertFalse(ACCESS_BACKGROUND_LOCATION in asked) // Android 11+ ignores it asked with the foreground ones
        // Once foreground location is granted, the location service starts even without background
        // permission.
        assertEquals(LocationUpdatesService::class.java.name, shadowOf(Fixtures.app).nextStartedService?.component?.className)
        val button = f.permissionButton()
        // The dialog then asks for background location, which its button sends the user to app
        // settings to grant.
        assertEquals("Allow", button.text.toString())
        button.performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastPageStarted())
        // Background granted there; back in the app (a device without an auto-start setting) my location is fetched.
        shadowOf(Fixtures.app).grantPermissions(ACCESS_BACKGROUND_LOCATION)
        // This fix is the position the current marker is expected to show below.
        Fixtures.feedLocation(12.5, 34.5)
        // Pausing and resuming the same activity is how this test returns from the settings page.
        controller.pause().resume()
        Fixtures.idleUntil("my marker") { f.currentMarker != null }
        assertEquals(12.5 to 34.5, f.currentMarker!!.position.let { it.latitude to it.longitude })
    }

    @Test
    fun deniedLocationIsAskedAgainThenSentToSettings() {
        val f = start()
        // Denying everything still leaves the dialog showing Allow without the settings steps,
        // because the system prompt can still be shown again.
        answer()
        assertEquals("Allow", f.permissionButton().text.toString())
        assertEquals(View.GONE, f.backgroundPermissionDialog!!.findViewById<View>(R.id.background_steps).visibility)
        f.permissionButton().performClick()
        // The Allow tap records isOutside as true in prefs before asking again.
        assertTrue(Fixtures.prefs.getBoolean("isOutside", false))
        // The second prompt includes fine location again. Denying it once more switches the dialog
        // to Open settings with its steps shown.
        assertTrue(ACCESS_FINE_LOCATION in answer())
        assertEquals("Open settings", f.permissionButton().text.toString())
        assertEquals(View.VISIBLE, f.backgroundPermissionDialog!!.findViewById<View>(R.id.background_steps).visibility)
        f.permissionButton().performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastPageStarted())
        // With location still denied, no service has been started.
        assertNull(shadowOf(Fixtures.app).nextStartedService)
    }

    @Test
    fun refusedNotificationsPointToSettings() {
        // Location is granted in full but notifications are not, so the only request made is for
        // POST_NOTIFICATIONS.
        start(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION)
        assertEquals(listOf(POST_NOTIFICATIONS), answer())
        // Refusing notifications keeps the location service from starting.
        assertNull(shadowOf(Fixtures.app).nextStartedService)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The alert's message is locator_off, and its positive button leads to the app's settings
        // page.
        assertEquals(Fixtures.app.getString(R.string.locator_off), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, lastPageStarted())
    }
}
