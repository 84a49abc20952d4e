/*
 * Robolectric tests of the home screen. startHome seeds users and two circles, each holding "me"
 * and one other user, runs an optional hook, signs in, grants fine location unless told not to,
 * and starts HomeActivity. Tests accept the turn-on-location dialog found through shownDialogWith,
 * advance the main looper, lay out the RecyclerView and read row text through texts. They then
 * feed locations and decrypt the stored values. Other tests cover the notification on close, paid
 * ad removal, a late permission grant, row navigation, and the list following database changes.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.profile.UserUtils
import com.anjlab.android.iab.v3.BillingProcessor
import com.google.firebase.database.FirebaseDatabase
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    @Before fun setUp() = Fixtures.reset()
    /**
     * Turns the test purchase off after every test, so a purchase made in one test does not carry
     * into the next.
     */
    @After fun tearDown() = BillingProcessor.setTestPurchase("remove_ads_forever", false)

    /**
     * The hook runs after the base data but before circlesSignIn, so any extra database state is
     * in place before sign-in and before the screen reads it.
     */
    private fun startHome(granted: Boolean = true, more: () -> Unit = {}): ActivityController<HomeActivity> {
        val me = Fixtures.rtdbUser("me", "Ann")
        Fixtures.rtdbUser("bob", "Bob")
        Fixtures.rtdbUser("cat", "Cat")
        Fixtures.rtdbCircle("c1", "Family", "ABCDEF", "me", "bob")
        Fixtures.rtdbCircle("c2", "Work", "GHIJKL", "me", "cat")
        more()
        Fixtures.circlesSignIn(me)
        if (granted) shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        return Fixtures.start(HomeActivity::class.java)
    }

    /**
     * Picks the newest showing dialog that contains the view id, since several dialogs can be
     * shown at once. last throws if no dialog matches.
     */
    private fun shownDialogWith(id: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Collects the text of every TextView under a view, depth first and in child order.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** The circle rows of the home list, as "name|count members\nnames". */
    private fun circleRows(home: HomeActivity): List<String> {
        val list = home.findViewById<RecyclerView>(R.id.recyclerView_home)
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        // Each row's texts are joined with "|". Only rows containing " members\n" are kept, which
        // drops rows without a member line, such as Settings.
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString("|") }.filter { it.contains(" members\n") }
    }

    @Test
    fun listsMyCirclesAndSharesMyLocation() {
        val home = startHome().get()
        // The "turn on location" dialog: the user agrees.
        shownDialogWith(R.id.btn_enable).findViewById<View>(R.id.btn_enable).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = home.findViewById<RecyclerView>(R.id.recyclerView_home)
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        val shown = texts(list).joinToString("|")
        // The two member names may appear in either order, so both joins are accepted.
        assertTrue(shown, shown.contains("Family|2 members\nAnn, Bob") || shown.contains("Family|2 members\nBob, Ann"))
        assertTrue(shown, shown.contains("Work|2 members\n"))
        assertTrue(shown, shown.contains("Cat"))

        // A battery capacity of 77 set through the shadow must be stored, encrypted, as
        // battery_percent with the next fix.
        shadowOf(home.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77)
        Fixtures.feedLocation(51.5, -0.12)
        // Coordinates are stored encrypted per user and must decrypt to the fed values within
        // 1e-9.
        assertEquals(51.5, UserUtils.decryptCoordinate("me", Fixtures.rtdb("users/me/latitude") as String), 1e-9)
        assertEquals(-0.12, UserUtils.decryptCoordinate("me", Fixtures.rtdb("users/me/longitude") as String), 1e-9)
        assertEquals("77", UserUtils.decryptMessage("me", Fixtures.rtdb("users/me/battery_percent") as String))
        assertTrue(Fixtures.rtdb("users/me/last_updated") as Long > 0)
        assertEquals(0L, Fixtures.rtdb("users/me/online_status"))
        assertTrue(Fixtures.prefs.getBoolean("location_share_flag", false))
    }

    @Test
    fun closingWhileSharingTellsThatSharingStoppedAndATapOpensHome() {
        val notifications = shadowOf(Fixtures.app.getSystemService(NotificationManager::class.java))
        // A home screen closed without accepting the dialog was never sharing, so it posts
        // nothing.
        startHome().pause().stop().destroy() // not sharing: nothing to tell
        assertEquals(0, notifications.allNotifications.size)

        val home = startHome()
        shownDialogWith(R.id.btn_enable).findViewById<View>(R.id.btn_enable).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Once sharing has started, destroying home posts exactly one notification, titled
        // sharing_stopped_title, whose content intent opens HomeActivity. single() fails on zero
        // notifications or on several.
        home.pause().stop().destroy()
        val shown = notifications.allNotifications.single()
        assertEquals(Fixtures.app.getString(R.string.sharing_stopped_title), shown.extras.getString("android.title"))
        assertEquals(HomeActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        Fixtures.feedLocation(51.5, -0.12) // no longer shared
        assertEquals(0.0, UserUtils.decryptCoordinate("me", Fixtures.rtdb("users/me/latitude") as String), 1e-9)
    }

    @Test
    fun removeAdsNeedsAPurchase() {
        val home = startHome().get()
        // Without a purchase, the remove tap leaves is_premium false and the dialog open. After
        // the purchase is faked, the same button sets premium and closes the dialog.
        home.findViewById<View>(R.id.nav_item_pro).performClick()
        val dialog = shownDialogWith(R.id.btn_remove)
        dialog.findViewById<View>(R.id.btn_remove).performClick()
        Fixtures.idle()
        assertFalse(Fixtures.prefs.getBoolean("is_premium", false))
        assertTrue(dialog.isShowing)

        BillingProcessor.setTestPurchase("remove_ads_forever", true)
        dialog.findViewById<View>(R.id.btn_remove).performClick()
        Fixtures.idle()
        assertTrue(Fixtures.prefs.getBoolean("is_premium", false))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun withoutPermissionSharingWaitsForTheGrant() {
        val home = startHome(granted = false).get()
        shownDialogWith(R.id.btn_enable).findViewById<View>(R.id.btn_enable).performClick()
        // Without the permission, the enable tap requests it with request code 34. Sharing starts
        // only when onRequestPermissionsResult reports the grant under that same code.
        assertEquals(34, shadowOf(home).lastRequestedPermission.requestCode)
        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        home.onRequestPermissionsResult(34, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        Fixtures.feedLocation(51.5, -0.12)
        assertEquals(51.5, UserUtils.decryptCoordinate("me", Fixtures.rtdb("users/me/latitude") as String), 1e-9)
    }

    @Test
    fun rowsOpenTheCircleMapAndTheSettings() {
        val home = startHome().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val list = home.findViewById<RecyclerView>(R.id.recyclerView_home)
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        // Returns the first row whose text tree contains the given string; first throws if no row
        // matches.
        fun row(text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
        // Tapping a circle row stores its id, name and code as the current circle before
        // MapActivity starts.
        row("Work").performClick()
        assertEquals(MapActivity::class.java.name, Fixtures.nextStarted(home).component?.className)
        assertEquals("c2", Fixtures.prefs.getString("current_circle", ""))
        assertEquals("Work", Fixtures.prefs.getString("current_circle_name", ""))
        assertEquals("GHIJKL", Fixtures.prefs.getString("current_circle_code", ""))
        row("Settings").performClick()
        assertEquals(SettingActivity::class.java.name, Fixtures.nextStarted(home).component?.className)
    }

    @Test
    fun theListFollowsAMemberJoiningACircle() {
        val home = startHome().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Adding cat to c1 directly in the database must reach the list through a listener. Family
        // then shows three members while the number of circle rows stays two.
        FirebaseDatabase.getInstance().getReference("circles/c1/members/cat").setValue("cat")
        Fixtures.idle()
        val rows = circleRows(home)
        assertEquals(rows.toString(), 2, rows.size)
        assertEquals(listOf("Ann", "Bob", "Cat"), rows.single { it.startsWith("Family|3 members\n") }.substringAfter("\n").split(", ").sorted())
    }

    @Test
    fun circlesWhoseNodeIsGoneAreLeftOut() {
        // The hook links the user to a circle id that has no circle node. That link is left out,
        // and constraintLayout_avi must end up GONE.
        val home = startHome { FirebaseDatabase.getInstance().getReference("users/me/circles/gone").setValue("gone") }.get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("Family", "Work"), circleRows(home).map { it.substringBefore("|") }.sorted())
        assertEquals(View.GONE, home.findViewById<View>(R.id.constraintLayout_avi).visibility)

        // Deleting both circle nodes in one update empties the list, even though the user's links
        // to them remain.
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf("circles/c1" to null, "circles/c2" to null))
        Fixtures.idle()
        assertEquals(emptyList<String>(), circleRows(home))
    }
}
