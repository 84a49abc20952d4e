package app.locator

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.Timestamp
import kotlinx.coroutines.tasks.await

/**
 * Returns true only if both writes succeed. The be_located write is not undone if the members
 * write fails.
 */
suspend fun UserLocationFragment.onDisconnectUserLocationAwait(user: FLUser, locatorUser: FLUser?) = try {
    //get current user and other user documentReference
    val otherUserReference = usersCollection.document(user.user_id!!)
    // A null locatorUser or user_id throws here, and the outer catch turns that into false.
    val currentUserReference = usersCollection.document(locatorUser?.user_id!!)

    //the members that stay in the members list
    val keptMembers: java.util.ArrayList<FLLocator> = java.util.ArrayList()

    //Mark the current user as disconnected in the other user's be_located list
    this@onDisconnectUserLocationAwait.otherUser?.be_located?.forEach {
        if (it.user_id == this@onDisconnectUserLocationAwait.currentUser?.user_id) {
            it.user_connectivity = false
            // Milliseconds cut to whole seconds, e.g. 12 s becomes 12000.
            it.last_updated = Timestamp.now().seconds * 1000
        }
    }

    //Update be_located in the user's document
    otherUserReference.update(
        "be_located",
        this@onDisconnectUserLocationAwait.otherUser?.be_located
    ).await()


    //Remove the other user from the current user's members
    try {
        // Keeps every member except the other user, so any duplicate entries for that user are
        // all dropped.
        this@onDisconnectUserLocationAwait.currentUser?.members?.forEach {
            if (it.user_id != this@onDisconnectUserLocationAwait.otherUser?.user_id) {
                keptMembers.add(it)
            }
        }
        // Refills the same list in place so the in-memory currentUser matches what is written.
        this@onDisconnectUserLocationAwait.currentUser?.members?.clear()
        this@onDisconnectUserLocationAwait.currentUser?.members?.addAll(keptMembers)

        //Update members in the locator user's document
        currentUserReference.update(
            "members",
            this@onDisconnectUserLocationAwait.currentUser?.members
        ).await()
        true
    } catch (e: Exception) {
        // Reached after the be_located write has already succeeded.
        false
    }


} catch (e: Exception) {
    false
}
