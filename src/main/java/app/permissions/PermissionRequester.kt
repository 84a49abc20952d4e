package app.permissions

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

/**
 * Asks for a set of runtime permissions through the activity result API. It registers its
 * launcher when built, so it must be built before the activity is started (e.g. at field init).
 *
 * request(): all granted already -> onComplete; some denied and the system would show a
 * rationale -> the rationale listener (once per round; calling request() again from it launches
 * the system dialog); otherwise the system dialog. Its result: all granted -> onComplete; denied
 * but may be asked again -> onResult; denied for good -> the result listener.
 */
class PermissionRequester(private val activity: AppCompatActivity, vararg permissions: String) {
    val permissions: Array<String> = arrayOf(*permissions)
    val context: Context
        get() = activity

    private var onComplete: ((PermissionRequester) -> Unit)? = null
    private var onResult: ((PermissionRequester, Map<String, Boolean>) -> Unit)? = null
    private var resultListener: ((PermissionRequester, Map<String, Boolean>, Boolean) -> Unit)? = null
    private var rationaleListener: ((PermissionRequester, List<String>) -> Unit)? = null
    private var rationaleShown = false

    private val launcher: ActivityResultLauncher<Array<String>> =
        activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionsResult(it)
        }

    fun setOnComplete(action: (PermissionRequester) -> Unit) {
        onComplete = action
    }

    fun setOnResult(action: (PermissionRequester, Map<String, Boolean>) -> Unit) {
        onResult = action
    }

    fun setResultListener(action: (PermissionRequester, Map<String, Boolean>, Boolean) -> Unit) {
        resultListener = action
    }

    fun setRationaleListener(action: (PermissionRequester, List<String>) -> Unit) {
        rationaleListener = action
    }

    fun request() {
        val denied = permissions.filter { !PermissionChecker.isGranted(activity, it) }
        if (denied.isEmpty()) {
            onComplete?.invoke(this)
            return
        }
        val listener = rationaleListener
        if (listener != null && !rationaleShown && shouldShowRationale(denied)) {
            rationaleShown = true
            listener(this, denied)
            return
        }
        launcher.launch(permissions)
    }

    private fun shouldShowRationale(permissions: List<String>): Boolean =
        permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    private fun onPermissionsResult(result: Map<String, Boolean>) {
        // An empty result (a request cut short) counts as complete; PermissionHelper re-checks live.
        if (result.values.all { it }) {
            onComplete?.invoke(this)
        } else if (shouldShowRationale(result.filterValues { !it }.keys.toList())) {
            onResult?.invoke(this, result)
        } else {
            // The flag tells whether no rationale was shown in this round.
            resultListener?.invoke(this, result, !rationaleShown)
        }
        rationaleShown = false
    }
}
