package app.locator

import android.util.Log
import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

suspend fun fetchUserProfile(owner: UserLocationDetailFragment, userId: String) {
    try {
        // A missing document still gives a snapshot. Its null data fails the cast and lands in
        // catch.
        owner.usersCollection.document(userId).get()?.await()?.let { snapshot ->
            val data = snapshot.data as Map<String, Any>
            val gson = Gson()
            owner.selectedUser = gson.b(FLUser::class.java, gson.toJson(data)) as FLUser
        }
    } catch (e: Exception) {
        Log.e("TAG", "setupUsersLiveDataObserver: ")
    } finally {
        // finally runs on success and failure alike, so the view is updated even when selectedUser
        // was not replaced.
        withContext(Dispatchers.Main) { profileLoaded(owner) }
    }
}

private fun profileLoaded(owner: UserLocationDetailFragment) {
    owner.avatarCard?.visibility = View.VISIBLE
    // The image stays invisible but keeps its space inside the now visible card.
    owner.avatarImage?.visibility = View.INVISIBLE

    owner.updateLocatedUserData()
    // userIdArg must be set before the next load runs on IO.
    val userId = owner.userIdArg!!
    CoroutineScope(Dispatchers.IO).launch {
        loadProfileData(owner, userId)
    }
}
