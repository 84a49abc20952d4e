/*
 * Extension functions on UserUtils that build the Be-Located tab's bottom dialogs through
 * createBottomDialog and show a user's photo. addPerson wires the dialog's views to the
 * BeLocatedFragment found in the activity. It reports the outcome from the dialog's dismiss
 * listener.
 */
package app.profile

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.location.ViewMapOrJoinClickListener
import app.location.MultiClickListener
import app.locator.BeLocatedFragment
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

// The Be-Located tab's own dialogs, called as UserUtils.addPerson / showInfoDialog / loadImage.

/**
 * The add-person dialog: a family code is typed, or taken from the clipboard row, and joined
 * (ViewMapOrJoinClickListener mode 1, BeLocatedFragment.joinFamilyByCode). [onResult] gets true when the
 * dialog closes on a found code; cancelling reports nothing.
 */
fun UserUtils.addPerson(activity: Activity, user: FLUser, onResult: (Boolean) -> Unit) {
    // The activity must be a FragmentActivity, or the cast throws. Without a BeLocatedFragment
    // attached, no dialog opens and onResult is never called.
    val fragment = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<BeLocatedFragment>().firstOrNull() ?: return
    val dialog = createBottomDialog(activity, R.layout.add_person_dialog)
    val codeInput = dialog.findViewById<EditText>(R.id.family_code_input)
    val clipboardRow = dialog.findViewById<TextView>(R.id.clipboard_code)
    val clipboardCode = fragment.codeText?.text?.toString().orEmpty()
    // The clipboard row appears only while the fragment's code layout is visible and holds a
    // non-empty code.
    if (fragment.codeLayout?.visibility == View.VISIBLE && clipboardCode.isNotEmpty()) {
        clipboardRow.text = clipboardCode
        clipboardRow.setOnClickListener(MultiClickListener(2, codeInput, clipboardRow))
    } else {
        clipboardRow.visibility = View.GONE
    }
    dialog.findViewById<View>(R.id.join_button).setOnClickListener(ViewMapOrJoinClickListener(fragment, codeInput, dialog, 1))
    // Dialog.cancel runs the cancel listener before dismissing. By the time the dismiss listener
    // runs, this flag tells the cancel button apart from any other dismissal, which counts as
    // success.
    var cancelled = false
    dialog.setOnCancelListener { cancelled = true }
    dialog.setOnDismissListener { if (!cancelled) onResult(true) }
    dialog.findViewById<View>(R.id.cancel_button).setOnClickListener { dialog.cancel() }
    dialog.show()
}

/**
 * What the Be-Located tab is for, in the tab's confirmation sheet with one button.
 */
fun UserUtils.showInfoDialog(activity: Activity) {
    val dialog = createBottomDialog(activity, R.layout.settings_bottomsheet_dialog)
    dialog.findViewById<TextView>(R.id.dialog_title).setText(R.string.be_located_info_title)
    dialog.findViewById<TextView>(R.id.alert_text).setText(R.string.be_located_info_message)
    dialog.findViewById<TextView>(R.id.ok).setOnClickListener { dialog.dismiss() }
    // Hiding the help button leaves ok as the sheet's only button.
    dialog.findViewById<TextView>(R.id.help).visibility = View.GONE
    dialog.show()
}

/**
 * The user's photo into [imageView], or the plain avatar when there is none.
 */
fun UserUtils.loadImage(activity: Activity, imageView: ImageView, user: FLUser?) {
    val photo = user?.user_profile
    // Null and empty photo values both fall back to the local avatar without calling Glide.
    if (photo.isNullOrEmpty()) {
        imageView.setImageResource(R.drawable.ic_profile_circle)
    } else {
        // The avatar shows as a placeholder while Glide loads the photo.
        Glide.with(activity).load(photo).placeholder(R.drawable.ic_profile_circle).into(imageView)
    }
}
