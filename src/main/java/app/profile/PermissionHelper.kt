/*
 * Wraps a multi-permission requester for one activity: a list of permissions is registered first,
 * then rationale, permanent-denial, grant and denial handlers are attached, and the request is
 * launched. requestPermissions must run before any other member, because they all read the
 * lateinit requester and throw UninitializedPropertyAccessException if it is unset. The grant and
 * denial paths both end in notifyResult, which checks each pending permission against the activity
 * and splits them into granted and denied lists. The two dialog methods either run the same
 * request again or open the app's settings page.
 */
package app.profile

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zipoapps.permissions.MultiplePermissionsRequester
import com.zipoapps.permissions.PermissionUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

class PermissionHelper(private val activity: AppCompatActivity) {
    /**
     * Set only by requestPermissions; every other member reads it.
     */
    private lateinit var permissionsRequester: MultiplePermissionsRequester
    /**
     * Permissions are only ever added, never removed, so after several requestPermissions calls
     * the results cover all lists passed so far; the set drops duplicates.
     */
    private val pendingPermissions = HashSet<String>()

    fun requestPermissions(permissions: List<String>) {
        permissionsRequester = MultiplePermissionsRequester(activity, *permissions.toTypedArray())
        pendingPermissions.addAll(permissions)
    }

    fun setRationaleListener(listener: RationaleListener) {
        // The denied list is copied into a new ArrayList before it goes to the listener along with
        // this helper.
        permissionsRequester.onRationale { _, denied ->
            listener.showRationale(this, ArrayList(denied))
        }
    }

    fun setResultListener(listener: PermissionRationaleCallback) {
        // PermissionResultHandler reports the permissions denied at that moment, not the
        // requester's result map.
        permissionsRequester.onPermanentlyDenied(PermissionResultHandler(listener, this))
    }

    /**
     * Grant and denial both call notifyResult, so the callback gets the same live check in either
     * case; both handlers are attached before request() is called.
     */
    fun requestWithCallback(callback: PermissionCallback) {
        permissionsRequester.onGranted(object : (MultiplePermissionsRequester) -> Unit {
            override fun invoke(permissionRequester: MultiplePermissionsRequester) {
                notifyResult(this@PermissionHelper, callback)
            }
        })
        permissionsRequester.onDenied(object : (MultiplePermissionsRequester, Map<String, Boolean>) -> Unit {
            override fun invoke(
                requester: MultiplePermissionsRequester,
                result: Map<String, Boolean>
            ) {
                notifyResult(this@PermissionHelper, callback)
            }
        })
        permissionsRequester.request()
    }

    fun showRationaleDialog(
        message: String?,
        btnYes: String?,
        btnNo: String?,
        permissions: ArrayList<String>?
    ) {
        val title = activity.getString(R.string.permission_required)
        val context = permissionsRequester.context
        // A null btnNo falls back to the cancel string; btnYes has no such fallback.
        val negativeButton = btnNo ?: activity.getString(R.string.cancel)

        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(btnYes) { _, _ ->
                // Opens the app's system settings page so the permission can be granted there
                context.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.packageName, null)
                    )
                )
            }
            .setNegativeButton(negativeButton) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    /**
     * The positive button calls request() again on the same requester, so the handlers already
     * attached fire again; this dialog has no negative button.
     */
    fun showPermissionDialog(
        permissions: ArrayList<String>?,
        message: String?,
        btnYes: String?
    ) {
        val title = activity.getString(R.string.permission_required)
        val requester = permissionsRequester
        AlertDialog.Builder(requester.context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(btnYes) { _, _ ->
                requester.request()
            }
            .create().show()
    }

    companion object {
        /**
         * For pending {CAMERA, LOCATION} with only CAMERA held: granted is [CAMERA], 1 != 2 gives
         * false, and denied is [LOCATION].
         */
        fun notifyResult(helper: PermissionHelper, callback: PermissionCallback) {
            val granted = arrayListOf<String>()
            for (permission in helper.pendingPermissions) {
                if (PermissionUtils.hasPermission(helper.activity, permission)) {
                    granted.add(permission)
                }
            }
            // true only when every pending permission is granted
            callback.onPermissionResult(granted.size == helper.pendingPermissions.size, granted, helper.getDeniedPermissions())
        }
    }
    /**
     * Reads the activity's current permission state rather than any result map, so it reflects
     * grants made in settings.
     */
    fun getDeniedPermissions(): ArrayList<String> {
        val denied = arrayListOf<String>()
        for (permission in pendingPermissions) {
            if (!PermissionUtils.hasPermission(activity, permission)) {
                denied.add(permission)
            }
        }
        return denied
    }
}
