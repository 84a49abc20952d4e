/*
 * Handles clicks for several unrelated screens and one list row through a single listener class.
 * It casts the loosely typed context to the screen class that the integer type selects, then
 * drives that screen's binding, fields or lifecycle directly. The listener holds no state of its
 * own beyond the context and type fixed at construction, so each click acts on whatever state the
 * target object has at that moment. Callers must pair each type with the matching context class.
 */
package app.ui

import android.view.View
import android.widget.EditText
import app.location.LocationHistoryAdapter
import app.profile.AutoStartPermissionHelper
import app.profile.PrefsHelper
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InstructionsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.LocateGuideActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionTutorialActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity
import theme.ThemeUtils

/**
 * Same tag-routing pattern as ClickDispatcher, with its own numbering. The context must match type
 * or the cast fails, and unmatched types do nothing.
 */
class ActionClickDispatcher(
    val context: Any,
    val type: Int,
) : View.OnClickListener {
    /**
     * The clicked view is ignored. The outcome depends only on the fixed type and the current
     * state of the cast target.
     */
    override fun onClick(view: View) {
        when (type) {
            TYPE_GUEST_LOGIN_DELETE_ID -> {
                val g = context as GuestLogin
                // The guest-id field is cleared by setting empty text. No other login state is
                // touched.
                g.binding.run { etGuestId.setText("") }
            }
            TYPE_INSTRUCTIONS_SKIP -> {
                val a = context as InstructionsActivity
                // The analytics event is logged before finish(), so it is recorded on every skip.
                // No result is set for the caller.
                UserUtils.logAnalyticsEvent(a, "OnInstructionsSkip", "When User skips instructions")
                a.finish()
            }
            TYPE_LOCATE_GUIDE_NEXT -> {
                val activity = context as LocateGuideActivity
                // Step, button and spacer are updated for any userType, but the title, text and
                // animation change only on an exact, case-sensitive match of "locate" or
                // "BeLocated". Any other value leaves the step 0 content on screen.
                activity.step = 1
                activity.binding.run {
                    ivLocateGuideNext.visibility = View.GONE
                    vSpace.visibility = View.VISIBLE

                    if (activity.userType == "locate") {
                        tvGuideTitle.text = activity.getString(R.string.txt_stay_connected_locate)
                        tvLocateGuideContent1.text = activity.getString(R.string.txt_locate_step1_content)
                        // The full hint text is passed, then the substring inside it to emphasise,
                        // then the colour resource used for it.
                        tvHint.text = UserUtils.highlightSubstring(
                            activity, activity.getString(R.string.on_your_locator_page),
                            activity.getString(R.string.highlight_locator),
                            R.color.textColor,
                        )
                        tvHint.visibility = View.VISIBLE
                        // The animation asset follows the current theme. For example, a dark theme
                        // loads "add_member_dark.json".
                        val name = if (ThemeUtils.isDarkTheme(activity)) "add_member_dark.json" else "add_member.json"
                        lottieLocate.setAnimation(name)
                        lottieLocate.playAnimation()
                    } else if (activity.userType == "BeLocated") {
                        tvGuideTitle.text = activity.getString(R.string.txt_locate_guide_title)
                        tvLocateGuideContent1.text = activity.getString(R.string.txt_belocated_step1_content)
                        tvHint.text = UserUtils.highlightSubstring(
                            activity, activity.getString(R.string.on_their_locator_page),
                            activity.getString(R.string.highlight_locator),
                            R.color.textColor,
                        )
                        tvHint.visibility = View.VISIBLE
                        val name = if (ThemeUtils.isDarkTheme(activity)) "invite_code_dark.json" else "invite_code.json"
                        lottieLocate.setAnimation(name)
                        lottieLocate.playAnimation()
                    }
                }
            }
            TYPE_MAIN_SHOW_FIRST_PAGE -> {
                (context as MainActivity).binding.let { it.viewPager.setCurrentItem(0, true) }
            }
            TYPE_PERMISSION_NEXT -> {
                val activity = context as PermissionTutorialActivity
                activity.binding.run {
                    // The result depends on the current page. Page 0 normally goes to 1, page 1
                    // goes to 2, and page 2 ends the tutorial. Any other index does nothing.
                    vpPermissions.currentItem.let { position ->
                        when (position) {
                            // The brand check ignores case. On a matching device, page 0 ends the
                            // tutorial at once and skips pages 1 and 2.
                            0 -> if (activity.brand.equals("tecno", true)) {
                                PrefsHelper.getInstance(activity).setFlag("is_auto_start_enabled")
                                AutoStartPermissionHelper.openAutoStartSettings(activity)
                                activity.finish()
                                // This runs after finish(), which only schedules the activity to
                                // close, so the preferences are still reachable here.
                                PrefsHelper.getInstance(activity).remove("isOutside")
                            } else {
                                vpPermissions.setCurrentItem(1)
                            }
                            1 -> {
                                vpPermissions.setCurrentItem(2)
                            }
                            2 -> {
                                // This is the same closing sequence as the brand branch on page 0:
                                // set the flag, open the auto-start settings, finish, then clear
                                // "isOutside".
                                PrefsHelper.getInstance(activity).setFlag("is_auto_start_enabled")
                                AutoStartPermissionHelper.openAutoStartSettings(activity)
                                activity.finish()
                                PrefsHelper.getInstance(activity).remove("isOutside")
                            }
                        }
                    }
                }
            }
            TYPE_MAP_HIDE -> {
                val holder = context as LocationHistoryAdapter.UserViewHolder
                // This collapses the row's map by hiding the map and its hide button and showing
                // the view button again.
                holder.hideMapButton.visibility = View.GONE
                holder.mapView.visibility = View.GONE
                holder.viewMapButton.visibility = View.VISIBLE
            }
            TYPE_EDITTEXT_CLEAR -> {
                (context as EditText?)?.setText("")
            }
            TYPE_LANGUAGE_BACK -> {
                (context as LanguageActivity).onBackPressed()
            }
        }
    }

    /**
     * These numbers are local to this class. The same integer means a different action in
     * ClickDispatcher, where 1 is back and the clear action is 10 rather than 7.
     */
    companion object {
        const val TYPE_GUEST_LOGIN_DELETE_ID = 1
        const val TYPE_INSTRUCTIONS_SKIP = 2
        const val TYPE_LOCATE_GUIDE_NEXT = 3
        const val TYPE_MAIN_SHOW_FIRST_PAGE = 4
        const val TYPE_PERMISSION_NEXT = 5
        const val TYPE_MAP_HIDE = 6
        const val TYPE_EDITTEXT_CLEAR = 7
        const val TYPE_LANGUAGE_BACK = 8
    }
}
