package app.locator

import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UsersUpdateHandler(private val fragment: LocatorFragment) : (List<FLUser?>, List<Boolean?>) -> Unit {
    override fun invoke(p1: List<FLUser?>, p2: List<Boolean?>) {
        val fetchedUsers = p1
        val connectedFlags = p2
        // When the app's ignoreMemberUpdates flag is set, the update is dropped. Otherwise loading runs on IO and
        // switches to Main for the UI.
        if (!(fragment.mainActivity.applicationContext as MyApplication).ignoreMemberUpdates) {
            CoroutineScope(Dispatchers.IO).launch {
                loadLocatedUsers(fragment, fetchedUsers, connectedFlags)
            }
        }
    }
}
