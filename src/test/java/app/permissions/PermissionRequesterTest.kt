package app.permissions

import android.Manifest
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionRequesterTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create()
    private val activity = controller.get()
    private val requester = PermissionRequester(activity, Manifest.permission.READ_CONTACTS)
    private val heard = mutableListOf<String>()

    init {
        controller.start().resume()
        requester.setOnComplete { heard.add("granted") }
        requester.setOnResult { _, _ -> heard.add("denied") }
        requester.setResultListener { _, _, _ -> heard.add("denied for good") }
    }

    private fun answer(result: Int) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), asked.requestedPermissions.toList())
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun alreadyGrantedCompletesWithoutAsking() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_CONTACTS)
        requester.request()
        assertEquals(listOf("granted"), heard)
        assertTrue(PermissionChecker.isGranted(activity, Manifest.permission.READ_CONTACTS))
    }

    @Test
    fun aDenialWithoutRationaleGoesToTheResultListener() {
        assertFalse(PermissionChecker.hasPermissions(activity, arrayOf(Manifest.permission.READ_CONTACTS)))
        requester.request()
        assertEquals(listOf<String>(), heard)
        answer(PackageManager.PERMISSION_DENIED)
        assertEquals(listOf("denied for good"), heard)
    }

    @Test
    fun aGrantInTheSystemDialogCompletes() {
        requester.request()
        answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf("granted"), heard)
    }
}
