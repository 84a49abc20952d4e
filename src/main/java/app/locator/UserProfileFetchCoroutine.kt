/*
 * Loads one member's profile and location history into a UserLocationFragment, chaining three
 * steps. fetchUserProfile reads the user document into owner.selectedUser and, in its finally
 * block, switches to Main for profileLoaded. profileLoaded updates the header views and launches
 * loadProfileData on IO. loadProfileData reads the stored rows, inserts a header row for each day
 * and installs a LocationHistoryAdapter on Main. All state lives on the owner fragment.
 */
package app.locator

import android.util.Log
import android.view.View
import app.location.LocationHistoryAdapter
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.gson.Gson
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

suspend fun fetchUserProfile(owner: UserLocationFragment, userId: String) {
    try {
        owner.usersCollection.document(userId).get()?.await()?.let { snapshot ->
            val data = snapshot.data as Map<String, Any>
            val gson = Gson()
            owner.selectedUser = gson.fromJson(gson.toJson(data), FLUser::class.java)
        }
    } catch (e: Exception) {
        Log.e("TAG", "setupUsersLiveDataObserver: ")
    } finally {
        // Runs in finally, so the views update and history loads even when the profile read fails.
        withContext(Dispatchers.Main) { profileLoaded(owner) }
    }
}

private fun profileLoaded(owner: UserLocationFragment) {
    owner.personImageCard?.visibility = View.VISIBLE
    // INVISIBLE keeps the image's space in the layout while the card becomes visible.
    owner.personImage?.visibility = View.INVISIBLE

    owner.updateLocatedUserData()
    // param1 must be set before the next load runs on IO.
    val userId = owner.param1!!
    CoroutineScope(Dispatchers.IO).launch {
        loadProfileData(owner, userId)
    }
}

/**
 * Reads the member's stored positions from Room (newest first), puts a header row before the
 * first position of each day and shows the list in the fragment's recycler view.
 */
suspend fun loadProfileData(owner: UserLocationFragment, userId: String) {
    val list = ArrayList<FLUser>()
    try {
        var day = -1
        // With a null DAO the list stays empty, but an adapter is still installed and the progress
        // indicator is cleared.
        owner.locationDao?.getUserLocations(userId)?.forEach { row ->
            val calendar = Calendar.getInstance().apply { timeInMillis = row.last_updated }
            // For day 45 of year Y the key is Y*1000+45; DAY_OF_YEAR never exceeds 366, so
            // different days never share a key.
            val rowDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
            // Headers depend on rows arriving grouped by day, because a day that reappears after
            // another day gets a second header.
            if (rowDay != day) {
                day = rowDay
                // A header row carries only the timestamp, and isHeader marks it for the adapter.
                list.add(FLUser(last_updated = row.last_updated).apply { isHeader = true })
            }
            list.add(row)
        }
    } catch (e: Exception) {
        Log.e("TAG", "loadProfileData: " + e.message)
    }
    withContext(Dispatchers.Main) {
        // Each load replaces the adapter with a fresh one built from the full list.
        owner.adapter = LocationHistoryAdapter(owner.mainActivity, list)
        owner.recyclerView?.adapter = owner.adapter
        owner.hideProgress()
        // Clearing the swipe indicator lets this same function serve as the pull-to-refresh path.
        owner.swipeRefreshLayout?.isRefreshing = false
    }
}
