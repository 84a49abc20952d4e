/*
 * Handles a click on the family-code screen in one of two ways, chosen by action. 0 logs an
 * analytics event, copies the current user's current_circle value to the clipboard under the label
 * "familyCode" and confirms with a toast. Any other value opens the contact picker right away when
 * READ_CONTACTS is already granted; otherwise it goes through the host MainActivity's
 * contactsPermission helper.
 */
package app.locator

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import app.callback.FragmentPermissionCallback
import app.callback.ContactPermissionCallback
import app.callbacks.TaskResultCallback
import app.profile.PrefsHelper
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.zipoapps.permissions.PermissionUtils

class CopyCodeClickListener(private val fragment: FamilyCodeFragment, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // Copy the family code to the clipboard
            0 -> {
                UserUtils.logAnalyticsEvent(fragment.getHostActivity(), "OnCopyFamilyCodeOnClipboard", "When user copy family code to share with others")
                val clipboard = fragment.getHostActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText("familyCode", fragment.currentUser?.current_circle)
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(fragment.getHostActivity(), fragment.getString(R.string.code_copied_to_clipboard), Toast.LENGTH_SHORT).show()
            }

            else -> {
                // Without the permission, the stored "isOutside" flag is cleared first. Then the
                // rationale and result listeners are attached before requestWithCallback starts
                // the request. All three callbacks get the fragment and the same code 5.
                if (PermissionUtils.hasPermission(fragment.getHostActivity(), Manifest.permission.READ_CONTACTS)) fragment.pickContact() else {
                    PrefsHelper.get(fragment.getHostActivity()).remove("isOutside")
                    val contactsPermission = (fragment.requireActivity() as MainActivity).contactsPermission
                    contactsPermission.setRationaleListener(ContactPermissionCallback(fragment, 5))
                    contactsPermission.setResultListener(TaskResultCallback(fragment, 5))
                    contactsPermission.requestWithCallback(FragmentPermissionCallback(fragment, 5))
                }
            }
        }
    }
}
