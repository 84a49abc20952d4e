/*
 * Tests the name-and-photo screens: ProfileActivity during onboarding and ProfileSettingActivity
 * from settings. setUp seeds users/u1 with an encrypted name and a circles entry, then grants
 * camera and storage so the picker can start. pickPhoto builds ImagePickerActivity from the
 * screen's request and answers its camera or gallery intent with image bytes. It then builds the
 * uCrop activity the picker starts and hands its result back, and returns the picker's own result
 * to the screen. assertSaved checks that the node, the photo file and the fl_user JSON agree.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.profile.UserUtils
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Fixtures
import java.io.File

/** The circles version's profile (onboarding) and profile settings: name and photo. */
@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    private val uid = "u1"
    /**
     * Image bytes decoded once with Base64 flag 0. They are written as the shot or picked image
     * and later compared byte for byte with the saved photo file.
     */
    private val photo = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0)
    /**
     * The name is encrypted with the uid passed to UserUtils, matching the database node seeded
     * below.
     */
    private val user = FLUser(user_id = uid, user_name = UserUtils.encryptMessage(uid, "Ann"))

    @Before
    fun setUp() {
        Fixtures.reset()
        FirebaseDatabase.getInstance().getReference("users/$uid")
            .setValue(mapOf("user_id" to uid, "user_name" to user.user_name, "circles" to mapOf("c1" to "c1")))
        shadowOf(Fixtures.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Runs the image picker: the photo is shot or picked, cropped, and the result goes back to the screen. */
    private fun pickPhoto(screen: Activity, source: Int) {
        val (request, picker) = openPicker(screen, source)
        val shot = shadowOf(picker).nextStartedActivityForResult
        // For a camera shot the picker names the output Uri in EXTRA_OUTPUT, so the bytes are
        // written there as a camera would write them.
        val image: Uri = if (shot.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) {
            shot.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.also { out ->
                picker.contentResolver.openOutputStream(out)!!.use { it.write(photo) }
            }
        } else {
            // For the gallery, the image is placed in the camera folder of the picker's external
            // cache and its Uri comes from getCameraImageUri, so the crop step can read it.
            File(picker.externalCacheDir, "camera/gallery.png").apply { parentFile!!.mkdirs(); writeBytes(photo) }
            picker.getCameraImageUri("gallery.png")
        }
        shadowOf(picker).receiveResult(shot.intent, Activity.RESULT_OK, Intent().setData(image))
        val crop = shadowOf(picker).nextStartedActivityForResult.intent
        // The picker receives the built cropper's resultCode and resultIntent, so this relies on
        // setup alone producing a crop result.
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop).setup().get())
        shadowOf(picker).receiveResult(crop, cropper.resultCode, cropper.resultIntent)
        // Last, the picker's own result goes to the screen under the original request intent,
        // which completes the round trip.
        shadowOf(screen).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        Fixtures.idle()
    }

    /** Taps the photo and picks the camera (0) or the gallery (1): the picker the screen starts. */
    private fun openPicker(screen: Activity, source: Int): Pair<Intent, ImagePickerActivity> {
        screen.findViewById<View>(R.id.iv_profile).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, source, source.toLong())
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(100, request.requestCode)
        return request.intent to Robolectric.buildActivity(ImagePickerActivity::class.java, request.intent).setup().get()
    }

    /** The user node keeps what else it holds; its name and photo are the new ones. */
    private fun assertSaved(name: String) {
        val node = Fixtures.rtdb("users/$uid") as Map<*, *>
        // The circles entry must survive, which shows that the save updates fields instead of
        // replacing the node.
        assertEquals(mapOf("c1" to "c1"), node["circles"])
        assertEquals(name, UserUtils.decryptMessage(uid, node["user_name"] as String))
        // user_profile holds a file Uri, and its path is read back to compare the bytes.
        assertArrayEquals(photo, File(Uri.parse(node["user_profile"] as String).path!!).readBytes())
        val stored = Gson().fromJson(Fixtures.prefs.getString("fl_user", ""), FLUser::class.java)
        assertEquals(name, UserUtils.decryptMessage(uid, stored.user_name!!))
        assertEquals(node["user_profile"], stored.user_profile)
    }

    @Test
    fun profileSavesTheNameAndTheCameraPhotoThenAsksForThePermission() {
        val screen = Fixtures.start(ProfileActivity::class.java, Intent().putExtra("fl_user", user)).get()
        val name = screen.findViewById<EditText>(R.id.et_name)
        assertEquals("Ann", name.text.toString())
        name.setText("Ann Lee")
        pickPhoto(screen, 0)
        screen.findViewById<View>(R.id.btn_save).performClick()
        Fixtures.idle()
        assertSaved("Ann Lee")
        assertEquals(PermissionActivity::class.java.name, Fixtures.nextStarted(screen).component!!.className)
    }

    @Test
    fun profileSettingsEditTheNameAndUploadAGalleryPhoto() {
        // The settings screen reads its user from the fl_user JSON in preferences, not from an
        // intent extra.
        Fixtures.prefs.edit().putString("fl_user", Gson().toJson(user)).commit()
        val screen = Fixtures.start(ProfileSettingActivity::class.java).get()
        val name = screen.findViewById<TextView>(R.id.et_name)
        assertEquals("Ann", name.text.toString())
        name.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_circle_name).setText("Ann Lee")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        // Saving in the name dialog updates the field at once. The node is checked only after the
        // photo round trip that follows.
        assertEquals("Ann Lee", name.text.toString())
        pickPhoto(screen, 1)
        assertSaved("Ann Lee")
    }

    @Test
    fun aCancelledShotSavesTheNameWithoutAPhoto() {
        val screen = Fixtures.start(ProfileActivity::class.java, Intent().putExtra("fl_user", user)).get()
        val (request, picker) = openPicker(screen, 0)
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)
        shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(picker).resultIntent)
        screen.findViewById<View>(R.id.btn_save).performClick()
        Fixtures.idle()
        // Without a photo, the save still writes user_profile, as an empty string, and onboarding
        // moves on.
        assertEquals("", (Fixtures.rtdb("users/$uid") as Map<*, *>)["user_profile"])
        assertEquals(PermissionActivity::class.java.name, Fixtures.nextStarted(screen).component!!.className)
    }
}
