/*
 * Runs on the users documents fetched for my members. It merges each one with its entry in the
 * current user's members list and hands the result to UserUtils.onUsersLoaded.
 */
package app.locator

import app.profile.UserUtils
import com.google.firebase.firestore.QuerySnapshot
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * Turns the users documents of my members into the list UserUtils.onUsersLoaded takes, in the
 * order of my members list. Each user gets its member entry's connectivity, visibility and battery;
 * a member who hides the location keeps the location stored in the entry. The second list holds
 * one true per connected member.
 */
class UsersLoadedHandler(
    private val fragment: LocatorFragment,
    private val kind: Int
) : (QuerySnapshot) -> Unit {
    override fun invoke(snapshot: QuerySnapshot) {
        val gson = Gson()
        val loaded = snapshot.documents.map { gson.fromJson(gson.toJsonTree(it.data), FLUser::class.java) }
        val users = ArrayList<FLUser?>()
        val connected = ArrayList<Boolean?>()
        // Walking members rather than the snapshot keeps the members order. A member whose
        // document did not come back is skipped.
        for (member in fragment.currentUser?.members.orEmpty()) {
            val user = loaded.firstOrNull { it.user_id == member.user_id } ?: continue
            // A null user_visibility counts as visible, while a null user_connectivity counts as
            // disconnected.
            user.userVisibility = member.user_visibility != false
            if (member.user_visibility == false) {
                user.latitude = member.latitude
                user.longitude = member.longitude
                user.last_updated = member.last_updated
                user.user_address = member.user_address
            }
            user.battery_percent = member.battery_percent
            user.userConnectivity = member.user_connectivity == true
            // connected is not parallel to users: members A connected, B not and C connected give
            // users [A, B, C] but connected [true, true].
            if (member.user_connectivity == true) connected.add(true)
            users.add(user)
        }
        // With no onUsersLoaded set, the merged list is dropped.
        UserUtils.onUsersLoaded?.invoke(users, connected)
    }
}
