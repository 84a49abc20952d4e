/*
 * Chooses its action by the index given at construction, one instance per view. Any index other
 * than 0 or 1 is ignored, and back only finishes this activity.
 */
package listeners

import android.content.Intent
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.DeleteCircleMemberActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InviteCodeActivity

/** Clicks of the member removal screen: 0 add a member (the invite code), 1 back. */
class DeleteMemberClickListener(private val index: Int, private val activity: DeleteCircleMemberActivity) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.startActivity(Intent(activity, InviteCodeActivity::class.java))
            1 -> activity.finish()
        }
    }
}
