// Stand-in for the ZipoApps premium helper's permission requester (the SDK is not served here):
// a working requester over the framework's runtime-permission request. Build it before the
// activity is STARTED (it registers for the activity result in its constructor).
package com.zipoapps.permissions

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

class MultiplePermissionsRequester(val context: AppCompatActivity, vararg permissions: String) {
    private val wanted = permissions.toList()
    private var granted: ((MultiplePermissionsRequester) -> Unit)? = null
    private var denied: ((MultiplePermissionsRequester, Map<String, Boolean>) -> Unit)? = null
    private var permanentlyDenied: ((MultiplePermissionsRequester, Map<String, Boolean>, Boolean) -> Unit)? = null
    private var rationale: ((MultiplePermissionsRequester, List<String>) -> Unit)? = null
    private var rationaleShown = false
    private val launcher =
        context.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { onResult(it) }

    fun onGranted(action: (MultiplePermissionsRequester) -> Unit) = apply { granted = action }

    fun onDenied(action: (MultiplePermissionsRequester, Map<String, Boolean>) -> Unit) = apply { denied = action }

    /** The Boolean tells whether the rationale was shown during this request. */
    fun onPermanentlyDenied(action: (MultiplePermissionsRequester, Map<String, Boolean>, Boolean) -> Unit) =
        apply { permanentlyDenied = action }

    fun onRationale(action: (MultiplePermissionsRequester, List<String>) -> Unit) = apply { rationale = action }

    /**
     * Reports granted at once when nothing is missing; shows the rationale once when the system
     * says it should and a rationale listener is set; otherwise asks for the missing permissions.
     */
    fun request() {
        val missing = wanted.filterNot { PermissionUtils.hasPermission(context, it) }
        val explain = rationale
        when {
            missing.isEmpty() -> granted?.invoke(this)
            explain != null && !rationaleShown &&
                missing.any { ActivityCompat.shouldShowRequestPermissionRationale(context, it) } -> {
                rationaleShown = true
                explain(this, missing)
            }
            else -> launcher.launch(missing.toTypedArray())
        }
    }

    private fun onResult(result: Map<String, Boolean>) {
        val refused = wanted.filterNot { PermissionUtils.hasPermission(context, it) }
        val blocked = refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(context, it) }
        val onBlocked = permanentlyDenied
        when {
            refused.isEmpty() -> granted?.invoke(this)
            blocked && onBlocked != null -> onBlocked(this, result, rationaleShown)
            else -> denied?.invoke(this, result)
        }
    }
}
