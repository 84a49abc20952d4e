package app.guest

import android.app.Activity
import android.content.Intent
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.LocateGuideActivity

/**
 * Click handler for [LocateGuideActivity]. Action 0 goes back; any other action
 * returns RESULT_OK when [LocateGuideActivity.isFromSettings] is set, otherwise
 * opens the GuestLogin screen as a new task.
 */
class LocateGuideClickListener(
    val activity: LocateGuideActivity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                activity.onBackPressed()
            }
            else -> {
                // Opened from settings, the caller receives RESULT_OK and no new screen is
                // started.
                if (activity.isFromSettings) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.finish()
                } else {
                    val intent = Intent(activity, GuestLogin::class.java)
                    // CLEAR_TASK with NEW_TASK empties the current task, so back does not return
                    // to this guide.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    activity.startActivity(intent)
                }
            }
        }
    }
}
