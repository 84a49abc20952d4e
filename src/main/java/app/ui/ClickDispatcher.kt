/*
 * Handles clicks for login, instructions, main, welcome and locator screens by routing on a type
 * tag fixed at construction. Each branch casts the stored context and works through that object's
 * binding, fields or helper calls, such as starting an activity, switching a ViewPager page or
 * sharing text. One branch starts LocateGuideActivity with a user type string that
 * ActionClickDispatcher's guide branch later compares against.
 */
package app.ui

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.actions.PickProfilePhotoAction
import app.locator.BeLocatedFragment
import app.locator.FamilyCodeFragment
import app.locator.LocatorFragment
import app.locator.UserInfoDialogCallback
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InstructionsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.LocateGuideActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.WelcomeActivity
import com.zipoapps.premiumhelper.PremiumHelper

/**
 * Routes a single onClick(v) call to one of several handlers selected by a type tag.
 */
class ClickDispatcher(val context: Any, val type: Int) : View.OnClickListener {
    /**
     * The context is cast to the class that matches type, so a mismatched pair throws
     * ClassCastException on the first click. A type not matched below does nothing.
     */
    override fun onClick(view: View) {
        when (type) {
            TYPE_GUEST_LOGIN_BACK -> {
                (context as GuestLogin).onBackPressed()
            }
            TYPE_INSTRUCTIONS_BACK -> {
                // The click acts only while the start tab is not selected, switching to the second
                // tab and jumping to page 0 without animation. Otherwise it does nothing.
                val a = context as InstructionsActivity
                if (!a.isStartSelected) {
                    a.selectSecondTab()
                    a.binding.viewPager.setCurrentItem(0, false)
                }
            }
            TYPE_MAIN_SHOW_THIRD_PAGE -> {
                (context as MainActivity).binding.let { it.viewPager.setCurrentItem(2, true) }
            }
            TYPE_WELCOME_BE_LOCATED_TUTORIAL -> {
                val a = context as WelcomeActivity
                UserUtils.logAnalyticsEvent(a, "OnBeLocatedTutorialStarts", "When User click on be located tutorial card to view tutorials")
                val intent = Intent(a, LocateGuideActivity::class.java)
                // "BeLocated" must match exactly, because the guide's next button compares it
                // case-sensitively to choose its content.
                intent.putExtra("user_type", "BeLocated")
                intent.putExtra("is_from_settings", a.isFromSettings)
                // When opened from settings, the guide starts for a result with request code 20 so
                // this activity can receive its result. Otherwise it is a plain start.
                if (a.isFromSettings) a.startActivityForResult(intent, 20)
                else a.startActivity(intent)
            }
            TYPE_FAMILY_CODE_SHARE -> {
                val f = context as FamilyCodeFragment
                val shareMessage = f.getShareMessage()
                // A null share message shows an error toast, with no analytics event and no
                // chooser.
                if (shareMessage != null) {
                    UserUtils.logAnalyticsEvent(f.safeContext, "OnFamilyCodeShareUsingOtherOptions", "When user shares code with others")
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
                    f.startActivity(Intent.createChooser(intent, f.getString(R.string.txt_tips)))
                    // This is called only after the chooser has been started.
                    PremiumHelper.getInstance().ignoreNextAppStart()
                } else {
                    Toast.makeText(f.safeContext, f.getString(R.string.txt_location_error), Toast.LENGTH_LONG).show()
                }
            }
            TYPE_BE_LOCATED_BACK -> {
                (context as BeLocatedFragment).mainActivity.onBackPressed()
            }
            TYPE_UPDATE_USER_INFO -> {
                val f = context as LocatorFragment
                // Both callbacks wrap the same fragment with their own type numbers and are passed
                // as the show-progress and hide-progress hooks.
                UserUtils.setUserInfo(
                    f,
                    f.mainActivity,
                    f.currentUser,
                    showProgress = UserInfoDialogCallback(f, 0),
                    hideProgress = PickProfilePhotoAction(f, 4),
                )
            }
            TYPE_EDITTEXT_CLEAR -> {
                (context as EditText?)?.setText("")
            }
        }
    }

    companion object {
        const val TYPE_GUEST_LOGIN_BACK = 1
        const val TYPE_INSTRUCTIONS_BACK = 2
        const val TYPE_MAIN_SHOW_THIRD_PAGE = 3
        const val TYPE_WELCOME_BE_LOCATED_TUTORIAL = 4
        const val TYPE_FAMILY_CODE_SHARE = 5
        const val TYPE_BE_LOCATED_BACK = 6
        const val TYPE_UPDATE_USER_INFO = 7
        const val TYPE_EDITTEXT_CLEAR = 10
    }
}
