/*
 * Reacts to each new value of the current user's document. It stores the value on the fragment and
 * fills my card. It then fetches the users documents of all members for UsersLoadedHandler, or
 * reports an empty list at once when there are none.
 */
package app.observers

import app.listeners.TaskSuccessListener
import app.locator.LoadFailureListener
import app.locator.LocatorFragment
import app.locator.UsersLoadedHandler
import app.profile.UserUtils
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldPath
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * Observer body for the current user's document held by the activity's view model. My card shows
 * my name and address, and each change (a member joined or left) fetches the members again, as the
 * view creation does; with no member left, the markers are cleared and the sheet is hidden.
 */
class DataChangeHandler(
    private val fragment: LocatorFragment,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Both an already mapped FLUser and a raw DocumentSnapshot are accepted. Any other value,
        // or a snapshot that maps to null, leaves the fragment unchanged.
        val user = when (value) {
            is FLUser -> value
            is DocumentSnapshot -> value.toObject(FLUser::class.java)
            else -> null
        } ?: return
        // Set before the fetch because UsersLoadedHandler reads currentUser.members to order and
        // fill the loaded users.
        fragment.currentUser = user
        // My own card at the top of the map
        fragment.titleUser?.text =
            UserUtils.getUserName(fragment.usefulContext(), user.user_id.orEmpty(), user.user_name.orEmpty(), false)
        fragment.addressUser?.text = user.user_address
        val userIds = user.members?.map { it.user_id }.orEmpty()
        // Firestore rejects a whereIn with an empty list, so the empty case is answered here
        // without a query.
        if (userIds.isEmpty()) {
            UserUtils.onUsersLoaded?.invoke(emptyList(), emptyList())
            return
        }
        fragment.usersCollection
            .whereIn(FieldPath.documentId(), userIds)
            .get()
            .addOnSuccessListener(TaskSuccessListener(1, UsersLoadedHandler(fragment, 0)))
            .addOnFailureListener(LoadFailureListener(fragment))
    }
}
