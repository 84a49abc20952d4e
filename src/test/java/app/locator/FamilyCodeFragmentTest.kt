/*
 * Drives the family-code share screen under Robolectric. A signed-in user's code is expected in
 * the text view, then each button is tapped in turn and the resulting clipboard content, toast or
 * started intent is checked. Each check reads only the latest toast or the next started activity,
 * so the order of taps matters. The contacts button first goes through a runtime permission
 * request, which the test answers by hand before the pick intent appears.
 */
package app.locator

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.Fixtures

@RunWith(RobolectricTestRunner::class)
class FamilyCodeFragmentTest {
    /**
     * Runs before every test, so each one starts from the state that Fixtures.reset sets up rather
     * than from one left by an earlier test.
     */
    @Before
    fun setUp() = Fixtures.reset()

    /** Job 13: my code shown, copied, sent by SMS, WhatsApp and the chooser, a number picked from contacts. */
    @Test
    fun myCodeIsShownCopiedAndShared() {
        Fixtures.signIn(code = "FAM12345")
        val activity = Fixtures.start(MainActivity::class.java).get()
        // Tapping the share bar is what shows the fragment. The lookup below calls single(), which
        // fails if the tap attached no FamilyCodeFragment or more than one.
        activity.findViewById<View>(R.id.share_bar).performClick()
        Fixtures.idle()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<FamilyCodeFragment>().single()
        // Every tap is followed by an idle, so posted work, toasts and started activities settle
        // before the next assertion reads them.
        fun tap(id: Int) = fragment.requireView().findViewById<View>(id).performClick().also { Fixtures.idle() }
        fun started() = Fixtures.nextStarted(activity)
        assertEquals("FAM12345", fragment.requireView().findViewById<TextView>(R.id.family_code_text).text)

        // Clears anything queued while the screen opened, so the first started() after a share
        // button returns that button's intent and not an earlier one.
        shadowOf(activity).clearNextStartedActivities()
        tap(R.id.family_code_copy)
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("FAM12345", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(activity.getString(R.string.code_copied_to_clipboard), ShadowToast.getTextOfLatestToast())

        // The phone field is still empty here, so the SMS button only shows the phone_not_found
        // toast. A number is filled in next and the tap is repeated.
        tap(R.id.family_code_send_sms)
        assertEquals(activity.getString(R.string.phone_not_found), ShadowToast.getTextOfLatestToast())
        fragment.requireView().findViewById<EditText>(R.id.family_code_phone).setText("+15550100")
        tap(R.id.family_code_send_sms)
        started().run {
            // Comparing action and data as one pair makes a single assertion report both when
            // either differs.
            assertEquals(Intent.ACTION_SENDTO to "smsto:+15550100", action to dataString)
            assertEquals(activity.getString(R.string.family_code_share_message, "FAM12345"), getStringExtra("sms_body"))
        }
        tap(R.id.family_code_whatsapp)
        // This intent is limited to the named package and carries the bare code, whereas the SMS
        // and chooser intents carry the formatted share message.
        started().run { assertEquals("com.whatsapp" to "FAM12345", `package` to getStringExtra(Intent.EXTRA_TEXT)) }
        tap(R.id.family_code_share)
        started().run {
            assertEquals(Intent.ACTION_CHOOSER, action)
            // The chooser wraps the real send intent in EXTRA_INTENT, so the message is read from
            // that inner intent.
            val shared = getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(activity.getString(R.string.family_code_share_message, "FAM12345"), shared.getStringExtra(Intent.EXTRA_TEXT))
        }

        tap(R.id.family_code_contacts)
        // The request the fragment made is read back here. Its request code and permissions are
        // replayed below so the result reaches the same handler.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // The shadow grant is set before the result is delivered, so a later checkSelfPermission
        // agrees with the GRANTED value passed in.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        Fixtures.idle()
        // Once READ_CONTACTS is granted, the button picks from the phone-number content URI, so
        // the user chooses a number rather than a whole contact.
        started().run { assertEquals(Intent.ACTION_PICK to ContactsContract.CommonDataKinds.Phone.CONTENT_URI, action to data) }
    }
}
