package app.locator

import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteUserCoroutine(
    fragment: LocatorFragment,
    user: FLUser,
    position: Int
) {
    val frg = fragment
    
    // The remote delete completes before the local row is removed.
    withContext(Dispatchers.IO) {
        remoteDeleteCoroutine(frg, user)
    }
    
    withContext(Dispatchers.Main) {
        frg.mainActivity.overlayView?.visibility = View.GONE
        // position must still point at the same user. removeAt throws if the index is out of
        // range.
        frg.membersAdapter?.users?.removeAt(position)
        frg.membersAdapter?.notifyDataSetChanged()
    }
}
