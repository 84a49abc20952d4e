/*
 * Handles four unrelated clicks in one listener: removing a user through a UserLocationAdapter's
 * listener, opening a member's details through a FamilyMembersAdapter's callback, copying a name
 * from a TextView into an EditText, and closing a dialog before UserUtils.resetStartupFlags runs
 * for a settings screen's activity.
 */
package app.location

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import app.locator.SettingsFragment
import app.profile.UserUtils

/**
 * Kind selects the branch, and owner and payload must have the types that branch casts to. Other
 * kinds do nothing.
 */
class MultiClickListener(
    val kind: Int,
    val owner: Any,
    val payload: Any,
) : View.OnClickListener {

    /**
     * The last argument becomes kind, with the adapter as owner and the user as payload; position
     * is dropped.
     */
    constructor(adapter: RecyclerView.Adapter<*>, position: Int, user: FLUser, kind: Int) : this(kind, adapter, user)

    override fun onClick(view: View) {

        when (kind) {
            0 -> {
                val adapter = owner as UserLocationAdapter
                val user = payload
                adapter.listener.onRemoveClick(user as FLUser)
            }
            1 -> {
                val adapter = owner as FamilyMembersAdapter
                val user = payload
                // The detail arrow (fl_openUserDetail) opens the member's details.
                adapter.callback.invokeUserCallback(user as FLUser)
            }
            2 -> {
                // A null owner skips the copy, while a null TextView or text sets the field to
                // null, which the EditText shows as empty.
                val editText = owner as EditText?
                if (editText != null) {
                    val userNameTextView = payload as TextView?
                    val userName = userNameTextView?.text?.toString()
                    editText.setText(userName)
                }
            }
            3 -> {
                val dialog = owner as Dialog
                val fragment = payload as SettingsFragment
                dialog.dismiss()
                UserUtils.resetStartupFlags(fragment.getMainActivity())
            }
        }
    }
}
