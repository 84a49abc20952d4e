/*
 * Rebuilds the locator map and bottom sheet from a fetched member list, while switching to Main
 * for each UI step. It clears the markers, then adds a marker for each non-null user whose
 * connectivity is true. It then reverses the list. If users remain, it shows them with a connected
 * count; an empty list hides the bottom data view instead. Any exception is only logged.
 */
package app.locator

import app.logging.ErrorLogger
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import android.util.Log
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadLocatedUsers(
    fragment: LocatorFragment,
    fetchedUsers: List<FLUser?>,
    connectedFlags: List<Boolean?>
) {
    val mainDispatcher = Dispatchers.Main
    try {
        val completeUsers = arrayListOf<FLUser?>()
        withContext(mainDispatcher) { fragment.clearMarkers() }
        
        completeUsers.addAll(fetchedUsers)
        for (user in completeUsers) {
            user?.let {
                withContext(mainDispatcher) {
                    if (it.userConnectivity == true) {
                        fragment.addUserMarker(it, false)
                    }
                }
            }
        }
        // The reversal happens after the markers are added, so only the list shown in the sheet is
        // reversed: fetched [A, B, C] is shown as [C, B, A].
        completeUsers.reverse()
        
        withContext(mainDispatcher) {
            @Suppress("UNCHECKED_CAST")
            val users = completeUsers as List<FLUser>
            
            if (users.isNotEmpty()) {
                // The count comes from connectedFlags.size, not from the user count. For example,
                // three flags show "(3)".
                fragment.status_text?.text = (fragment.getString(R.string.connected) + " (" + connectedFlags.size + ")")
                Log.e(fragment.TAG, "showDataViewBottom: ")
                fragment.bottomSheetLayout?.invalidate()
                fragment.share_bar?.visibility = View.GONE
                fragment.showLocatedUsers(users)
            } else {
                fragment.hideDataViewBottom()
            }
        }
    } catch (e: Exception) {
        ErrorLogger.e("onChanged: ", e.message, fragment.TAG)
    }
}
