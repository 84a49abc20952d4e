package app.locator

import app.logging.ErrorLogger
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import android.util.Log
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears and rebuilds the map markers, then updates the bottom sheet. UI work runs on Main, and
 * any exception is logged, not rethrown.
 */
internal suspend fun loadLocatedUsers(
    fragment: LocatorFragment,
    fetchedUsers: List<FLUser?>,
    connectedFlags: List<Boolean?>
) {
    val uiScope = fragment
    val mainDispatcher = Dispatchers.Main
    try {
        val completeUsers = arrayListOf<FLUser?>()
        // Markers are cleared first so that repeated updates do not stack duplicate markers.
        withContext(mainDispatcher) { uiScope.clearMarkers() }
        
        completeUsers.addAll(fetchedUsers)
        for (user in completeUsers) {
            user?.let {
                withContext(mainDispatcher) {
                    // Only users whose userConnectivity is exactly true get a marker. A null or
                    // false value is skipped.
                    if (it.userConnectivity == true) {
                        uiScope.addUserMarker(it, false)
                    }
                }
            }
        }
        // Markers are added in fetched order, but the list shown below is in reverse order.
        completeUsers.reverse()
        
        withContext(mainDispatcher) {
            @Suppress("UNCHECKED_CAST")
            val users = completeUsers as List<FLUser>
            
            if (users.isNotEmpty()) {
                // The count comes from connectedFlags.size, not from the user count. For example,
                // three flags show "(3)".
                uiScope.status_text?.text = (uiScope.getString(R.string.connected) + " (" + connectedFlags.size + ")")
                Log.e(uiScope.TAG, "showDataViewBottom: ")
                uiScope.bottomSheetLayout?.invalidate()
                uiScope.share_bar?.visibility = View.GONE
                uiScope.showLocatedUsers(users)
            } else {
                // An empty user list hides the bottom view.
                uiScope.hideDataViewBottom()
            }
        }
    } catch (e: Exception) {
        ErrorLogger.e("onChanged: ", e.message, uiScope.TAG)
    }
}
