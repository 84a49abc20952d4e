/*
 * Mirrors the signed-in user's Firestore document into both the preference cache and the
 * activity's live data.
 */
package app.common

import app.profile.PrefsHelper
import com.google.firebase.firestore.DocumentSnapshot
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * Observer of MainActivity's users/{user_id} document: the user it holds becomes the cached
 * "current_user" (which the pages and the location service read) and the view model's value.
 */
class UsersConsumer(private val activity: MainActivity, private val type: Int) : (DocumentSnapshot?) -> Unit {
    override fun invoke(snapshot: DocumentSnapshot?) {
        // A null snapshot, or one that maps to no object, stops here and leaves both the cache and
        // the live data unchanged.
        val user = snapshot?.toObject(FLUser::class.java) ?: return
        PrefsHelper.getInstance(activity).putString("current_user", Gson().toJson(user))
        // The cache is written first, so it already holds this user when observers are notified.
        // Setting value needs the main thread.
        activity.viewModel.liveData.value = user
    }
}
