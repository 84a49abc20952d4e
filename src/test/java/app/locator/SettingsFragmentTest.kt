/*
 * Tests the settings screen reached from the bottom bar: the theme choice, the language and
 * contact rows, the profile edit sheet with photo pick, crop and upload, its offline and
 * empty-name rules, and logout followed by a new guest sign-in. setUp signs in a user named Ann,
 * starts MainActivity and taps the Settings button, so every test begins on the settings fragment.
 * tap looks that fragment up on each call and idles after the click. userDoc reads the signed-in
 * user's document so tests can check what was written. The After method restores the default night
 * mode, because AppCompatDelegate holds it statically for the whole process.
 */
package app.locator

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.profile.UserUtils
import com.google.firebase.auth.FirebaseAuth
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import com.yalantis.ucrop.UCropActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    private lateinit var uid: String
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        Fixtures.reset()
        // The name is encrypted with the user's own id, as the app stores it, which is why the
        // edit sheet can show it decrypted as Ann.
        uid = Fixtures.signIn { user_name = UserUtils.encryptMessage(user_id!!, "Ann") }.user_id!!
        main = Fixtures.start(MainActivity::class.java).get()
        main.findViewById<View>(R.id.beLocatedButton).performClick() // the bottom bar's Settings button
        Fixtures.idle()
    }

    @After
    fun nightModeBack() = AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)

    private fun tap(id: Int) {
        // The fragment is looked up on every tap rather than kept, and single() fails unless
        // exactly one settings fragment is attached.
        main.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single()
            .requireView().findViewById<View>(id).performClick()
        Fixtures.idle()
    }

    private fun userDoc() = Fixtures.firestore.collection("users").document(uid).get().result

    @Test
    fun themeIsSavedAndNightModeApplied() {
        tap(R.id.theme)
        // Advances the looper 100 ms, so anything posted with a delay runs before the latest
        // dialog is read.
        shadowOf(main.mainLooper).idleFor(Duration.ofMillis(100))
        val sheet = ShadowDialog.getLatestDialog()
        // With no theme saved yet, system default is the one marked.
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.theme_system_default_checked).visibility)
        assertEquals(View.GONE, sheet.findViewById<View>(R.id.theme_dark_checked).visibility)

        sheet.findViewById<View>(R.id.dark).performClick()
        Fixtures.idle()
        // Choosing dark stores darkMode under selectedTheme, applies MODE_NIGHT_YES and closes the
        // sheet.
        assertEquals("darkMode", Fixtures.prefs.getString("selectedTheme", null))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertFalse(sheet.isShowing)
        // The row in a new MainActivity reads Dark, so its label comes from the stored theme.
        val settings = Fixtures.start(MainActivity::class.java).get()
        assertEquals("Dark", settings.findViewById<TextView>(R.id.theme_value).text)
    }

    @Test
    fun languageAndContactRowsOpenTheirScreens() {
        tap(R.id.language)
        val language = Fixtures.nextStarted(main)
        assertEquals(LanguageActivity::class.java.name, language.component?.className)
        // The extra tells the language screen that it was opened from settings.
        assertTrue(language.getBooleanExtra("is_from_settings", false))

        tap(R.id.contact_us)
        // Contact us starts a chooser, so the mail intent is read from inside its EXTRA_INTENT.
        val mail = Fixtures.nextStarted(main).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf(Constant.QUERY_MAIL), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        // The mail body includes the app's package name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("App: ${main.packageName}"))
    }

    @Test
    fun editSheetCropsAndUploadsThePhotoAndSavesTheNameEncrypted() {
        tap(R.id.edit)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Ann", sheet.findViewById<EditText>(R.id.viewUserNameEt).text.toString())
        sheet.findViewById<EditText>(R.id.viewUserNameEt).setText("Ann Lee")
        UserUtils.lastPhotoClickTime = SystemClock.elapsedRealtime() - 1000 // the photo frame's double-tap guard
        sheet.findViewById<View>(R.id.viewProfileFrame).performClick()

        // The frame click starts a GET_CONTENT picker for a result.
        val pick = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = File(main.cacheDir, "picked.png")
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picked)
        // Returns the picked file as the picker's result, after which the app starts the crop
        // screen for a result.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        Fixtures.idle()
        val crop = shadowOf(main).nextStartedActivityForResult.intent
        // The crop activity is really built from the app's crop intent, and its own result code
        // and intent are handed back, so the photo saved is what UCrop itself produced.
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get())
        shadowOf(main).receiveResult(crop, cropper.resultCode, cropper.resultIntent)
        Fixtures.idleUntil("cropped photo shown") { sheet.findViewById<View>(R.id.viewProfileImage).visibility == View.VISIBLE }

        sheet.findViewById<View>(R.id.viewSave).performClick()
        // Waits until the document holds a non-empty user_profile, which marks the end of the
        // upload.
        Fixtures.idleUntil("profile saved") { userDoc().getString("user_profile")!!.isNotEmpty() }
        val stored = File(main.filesDir, "storage/usersProfiles/$uid")
        // The file stored under storage/usersProfiles/<uid> must hold exactly the picked bytes,
        // and the document's user_profile is that file's URI.
        assertArrayEquals(picked.readBytes(), stored.readBytes())
        assertEquals(Uri.fromFile(stored).toString(), userDoc().getString("user_profile"))
        // The new name is saved encrypted with the user's id.
        assertEquals("Ann Lee", UserUtils.decryptMessage(uid, userDoc().getString("user_name")!!))
        Fixtures.idleUntil("overlay hidden") { main.overlayView!!.visibility == View.GONE }
    }

    @Test
    fun editSheetRules() {
        // offline: the no-internet dialog, nothing written
        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        // Kept so the network can be restored for the second half of the test.
        val online = connectivity.activeNetworkInfo
        // A null active network makes the app see itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        tap(R.id.edit)
        ShadowDialog.getLatestDialog().apply {
            findViewById<EditText>(R.id.viewUserNameEt).setText("Bob")
            findViewById<View>(R.id.viewSave).performClick()
        }
        Fixtures.idle()
        // btnChange belongs to the no-internet dialog, and the stored name is still Ann.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnChange))
        assertEquals("Ann", UserUtils.decryptMessage(uid, userDoc().getString("user_name")!!))

        // an emptied name saves the device's name instead
        shadowOf(connectivity).setActiveNetworkInfo(online)
        tap(R.id.edit)
        ShadowDialog.getLatestDialog().apply {
            // A name of only spaces counts as empty, so the device's brand and model are saved
            // instead.
            findViewById<EditText>(R.id.viewUserNameEt).setText("  ")
            findViewById<View>(R.id.viewSave).performClick()
        }
        val device = "${android.os.Build.BRAND} ${android.os.Build.MODEL}"
        Fixtures.idleUntil("device name saved") { UserUtils.decryptMessage(uid, userDoc().getString("user_name")!!) == device }
        // With no photo picked, user_profile is saved as an empty string.
        assertEquals("", userDoc().getString("user_profile"))
    }

    @Test
    fun logoutAsksThenSignsOutAndReturnsToGuestLoginWhereANewGuestIsASecondAccount() {
        tap(R.id.logout)
        // Confirms the logout alert with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Fixtures.idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Logout clears user_id and login_flag_new from prefs, stops the location service and
        // opens GuestLogin.
        assertFalse(Fixtures.prefs.contains("user_id") || Fixtures.prefs.contains("login_flag_new"))
        assertEquals(LocationUpdatesService::class.java.name, shadowOf(main).nextStoppedService.component?.className)
        assertEquals(GuestLogin::class.java.name, Fixtures.nextStarted(main).component?.className)

        // GuestLogin is started directly, as the screen that logout opened.
        val guest = Fixtures.start(GuestLogin::class.java).get()
        guest.findViewById<EditText>(R.id.etGuestName).setText("Bob")
        guest.findViewById<View>(R.id.btnLogin).performClick()
        // The activity finishes once the guest login succeeds.
        Fixtures.idleUntil("guest login") { guest.isFinishing }
        val second = FirebaseAuth.getInstance().currentUser!!.uid
        // The second guest gets a new uid and its own document, while Ann's document keeps her
        // name.
        assertNotEquals(uid, second)
        val secondDoc = Fixtures.firestore.collection("users").document(second).get().result
        assertEquals("Bob", UserUtils.decryptMessage(second, secondDoc.getString("user_name")!!))
        assertEquals("Ann", UserUtils.decryptMessage(uid, userDoc().getString("user_name")!!))
    }
}
