/*
 * Reacts to the four row actions of the Be-Located list. The menu button opens a popup anchored to
 * the row. The switch opens the visibility dialog with the opposite of my current visibility. Edit
 * opens the shared profile sheet, and remove asks for confirmation in a bottom dialog. Each action
 * works through BeLocatedFragment and its activity.
 */
package app.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import app.location.ActionClickListener
import app.locator.BeLocatedFragment
import app.locator.DialogDismissListener
import app.locator.PopupClickListener
import app.profile.PrefsHelper
import app.profile.UserUtils
import callbacks.LocatorItemListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * The Be-Located list's row callbacks: they reach [fragment].
 */
class UserClickListener(private val fragment: BeLocatedFragment) : LocatorItemListener {

    // The row popup: show my location to this person again, or close.
    override fun onMenuClick(view: View, user: FLUser) {
        // Inflating with no parent ignores the layout's root parameters, and the window sizes
        // itself to its content.
        val popupView = LayoutInflater.from(view.context).inflate(R.layout.be_located_row_menu, null)
        popupView.findViewById<View>(R.id.menu_show_location).setOnClickListener(ActionClickListener(fragment, user, 2))
        popupView.findViewById<View>(R.id.menu_close).setOnClickListener(PopupClickListener(fragment, 0))
        // The popup is stored on the fragment, replacing any earlier reference. Focusable true,
        // together with outside touches, lets a tap outside or Back dismiss it.
        fragment.popupWindow = PopupWindow(
            popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true
        ).apply {
            isOutsideTouchable = true
            elevation = 10f
        }
        // The popup opens just below the tapped menu view.
        fragment.popupWindow?.showAsDropDown(view)
    }

    // The switch asks to hide my location when my entry in their members is visible, else to show it.
    override fun onSwitchClick(user: FLUser) {
        val myId = PrefsHelper.getInstance(fragment.mainActivity).getString("user_id")
        // Null members, or no entry with my id, count as hidden. For example, if my entry has
        // user_visibility true, the dialog is asked to hide.
        val visible = user.members?.firstOrNull { it.user_id == myId }?.user_visibility == true
        fragment.showLocationVisibilityDialog(user, !visible)
    }

    // A local name and photo for this person (kept in prefs under the Be_Found keys).
    override fun onEditClick(position: Int, user: FLUser) {
        // The profile-sheet callbacks are thin. showProgress passes only the started flag to
        // onProfileUpdate, and hideProgress opens the image picker.
        UserUtils.setUserInfo(
            fragment, fragment.mainActivity, user,
            isVisible = true,
            isBeFound = true,
            showProgress = { started, _, _, _, _ -> fragment.onProfileUpdate(started) },
            hideProgress = { fragment.pickProfileImage() }
        )
    }

    // A disconnected row: remove the person after confirmation.
    override fun onRemoveClick(user: FLUser) {
        val dialog = UserUtils.createBottomDialog(fragment.mainActivity, R.layout.settings_bottomsheet_dialog)
        dialog.findViewById<TextView>(R.id.dialog_title).text = fragment.getString(R.string.be_located_remove_person)
        dialog.findViewById<TextView>(R.id.alert_text).text = fragment.getString(
            R.string.be_located_remove_message,
            UserUtils.getUserName(fragment.mainActivity, user.user_id ?: "", user.user_name ?: "", true)
        )
        // This ActionClickListener comes from app.ui.actions, a different class from the popup's.
        // It gets the dialog, so it can close it.
        dialog.findViewById<TextView>(R.id.ok).setOnClickListener(app.ui.actions.ActionClickListener(dialog, fragment, user, 1))
        // Cancel only dismisses the dialog.
        dialog.findViewById<TextView>(R.id.help).setOnClickListener(DialogDismissListener(dialog, 0))
        dialog.show()
    }
}
