/*
 * Serves three dialogs with one click listener. Each constructor fixes type and fills only the
 * fields its dialog uses, leaving the rest null, and onClick branches on type. The two
 * notification branches dismiss the dialog and, unless the clicked text is the "later" string, go
 * on to a permission request. The theme branch saves the picked theme key through PrefsHelper,
 * applies the matching AppCompat night mode and updates the settings screen's theme label.
 */
package app.locator

import android.Manifest
import android.app.Dialog
import android.os.Build
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.callback.FragmentPermissionCallback
import app.callbacks.CallbackDispatcher
import app.callbacks.TaskResultCallback
import com.zipoapps.permissions.PermissionUtils
import app.profile.PrefsHelper
import app.profile.ThemeMode
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import kotlin.jvm.internal.Ref

class DialogClickListener : View.OnClickListener {
    /**
     * Set only by the constructors to one of the companion tags, so onClick sees 0, 1 or 2, and 2
     * falls to the else branch.
     */
    private val type: Int
    private val fragment: LocatorFragment?
    private val txtView: TextView?
    private val dialog: Dialog
    private val activityFragment: SettingsFragment?
    private val selectedTheme: Ref.ObjectRef<String?>?

    //Notification message dialog listener
    constructor(locatorFragment: LocatorFragment?, txtView: TextView?, dialog: Dialog) {
        type = NOTIFICATION_MESSAGE_DIALOG
        fragment = locatorFragment
        this.txtView = txtView
        this.dialog = dialog
        activityFragment = null
        selectedTheme = null
    }

    //Manage notification permission dialog listener
    constructor(txtView: TextView?, fragment: SettingsFragment?, dialog: Dialog) {
        type = NOTIFICATION_PERMISSION_DIALOG
        this.fragment = null
        this.txtView = txtView
        this.dialog = dialog
        activityFragment = fragment
        selectedTheme = null
    }

    //Manage theme dialog click listener
    constructor(dialog: Dialog, selectedTheme: Ref.ObjectRef<String?>?, fragment: SettingsFragment?) {
        type = THEME_CHANGE_DIALOG
        this.fragment = null
        txtView = null
        this.dialog = dialog
        activityFragment = fragment
        this.selectedTheme = selectedTheme
    }

    override fun onClick(v: View) {
        when (type) {
            //Notification message dialog listener
            NOTIFICATION_MESSAGE_DIALOG -> {
                UserUtils.logAnalyticsEvent(fragment!!.usefulContext(), "OnNotificationPermission", "When user click on notification permission button")
                // The clicked TextView's text is compared with the localized "later" string. A
                // match only dismisses; any other text dismisses and asks the locator fragment to
                // request notification permission. The analytics event above is logged in both
                // cases.
                if (txtView!!.text == fragment.usefulContext().getString(R.string.later)) dialog.dismiss() else {
                    dialog.dismiss()
                    fragment.requestNotificationPermission()
                }
            }

            //Manage notification permission dialog listener
            NOTIFICATION_PERMISSION_DIALOG -> {
                if (txtView!!.text == activityFragment!!.getMainActivity().getString(R.string.later)) dialog.dismiss() else {
                    dialog.dismiss()
                    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so
                    // below that, or when it is already granted, the click just closes the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils.hasPermission(activityFragment.getMainActivity(), Manifest.permission.POST_NOTIFICATIONS)) {
                        // Listeners are attached before requestWithCallback, pairing the settings
                        // fragment with codes 6, 5 and 6.
                        val notificationPermission = (activityFragment.requireActivity() as MainActivity).notificationPermission
                        notificationPermission.setRationaleListener(FragmentPermissionCallback(activityFragment, 6))
                        notificationPermission.setResultListener(CallbackDispatcher(activityFragment, 5))
                        notificationPermission.requestWithCallback(TaskResultCallback(activityFragment, 6))
                    }
                }
            }

            //Manage theme dialog click listener
            else -> {
                dialog.dismiss()
                // element is read at click time, so it holds whatever key the dialog stored in the
                // shared ref after this listener was built. A key matching none of the three cases
                // saves and applies nothing.
                when (selectedTheme!!.element) {
                    "lightMode" -> {
                        PrefsHelper.get(activityFragment!!.getSafeContext()).put("selectedTheme", "lightMode")
                        applyThemeMode(ThemeMode.DAY)
                        activityFragment.themeLabel = activityFragment.getString(R.string.light_mode)
                    }

                    "darkMode" -> {
                        PrefsHelper.get(activityFragment!!.getSafeContext()).put("selectedTheme", "darkMode")
                        applyThemeMode(ThemeMode.NIGHT)
                        activityFragment.themeLabel = activityFragment.getString(R.string.dark_mode)
                    }

                    "systemDefault" -> {
                        PrefsHelper.get(activityFragment!!.getSafeContext()).put("selectedTheme", "systemDefault")
                        applyThemeMode(ThemeMode.SYSTEM)
                        activityFragment.themeLabel = activityFragment.getString(R.string.system_default)
                    }
                }
                // Runs after every theme key, so themeValue shows themeLabel even when the key
                // matched no case.
                activityFragment!!.themeValue?.text = activityFragment.themeLabel
            }
        }
    }

    // Maps the chosen theme mode to the app-wide night mode
    private fun applyThemeMode(mode: ThemeMode) {
        // Any ThemeMode other than DAY, NIGHT or SYSTEM lands in the empty else and leaves the
        // current night mode as it is.
        when (mode) {
            ThemeMode.DAY -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            ThemeMode.NIGHT -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            ThemeMode.SYSTEM -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            else -> {}
        }
    }

    companion object {
        private const val NOTIFICATION_MESSAGE_DIALOG = 0
        private const val NOTIFICATION_PERMISSION_DIALOG = 1
        private const val THEME_CHANGE_DIALOG = 2
    }
}
