/*
 * Maps each map-screen button to an action by the index given at construction, and unknown indexes
 * are ignored. Most branches start another activity. The directions branch reads MapActivity's
 * markers to find the single visible one, then opens a directions link for its position in
 * whatever app handles the link.
 */
package unnamed

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CircleSettingsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.CreateCircleActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InviteCodeActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.JoinCircleActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MapActivity
import timber.log.Timber

/**
 * The circle map's buttons: 0 join a circle, 1 back, 2 directions to the member in focus,
 * 3 circle settings, 4 add a member (the invite code), 5 create a circle.
 */
class ViewClickListener(private val index: Int, private val activity: MapActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> activity.startActivity(Intent(activity, JoinCircleActivity::class.java))
            1 -> activity.onBackPressed()
            2 -> directions()
            3 -> activity.startActivity(Intent(activity, CircleSettingsActivity::class.java))
            4 -> activity.startActivity(Intent(activity, InviteCodeActivity::class.java))
            5 -> activity.startActivity(Intent(activity, CreateCircleActivity::class.java))
        }
    }

    /** The member in focus is the one member marker left visible. */
    private fun directions() {
        // singleOrNull gives null for zero or several visible markers, so with two members showing
        // nothing opens. Null map values fail the visibility test and are skipped.
        val target = activity.markers.values.filter { it?.isVisible == true }.singleOrNull()?.position ?: return
        val uri = Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${target.latitude},${target.longitude}")
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
            // When no app can open the link, the failure is only logged and the click does
            // nothing.
            Timber.tag("main_activity--").d("no app for directions")
        }
    }
}
