package app.locator

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.Timestamp
import kotlinx.coroutines.tasks.await

/**
 * Ends [user] (a member, who shares the location with me) sharing with me ([locatorUser], the
 * fragment's currentUser): my entry in the member's be_located is marked disconnected and the
 * member leaves my members. Returns true only if both writes succeed. The be_located write is not
 * undone if the members write fails.
 */
suspend fun UserLocationFragment.onDisconnectUserLocationAwait(user: FLUser, locatorUser: FLUser?) = try {
    //the member's ([user], who shares with me) and my ([locatorUser]) documentReference
    val memberReference = usersCollection.document(user.user_id!!)
    // A null locatorUser or user_id throws here, and the outer catch turns that into false.
    val myReference = usersCollection.document(locatorUser?.user_id!!)

    //emptyList to keep member from members list
    val emptyList: java.util.ArrayList<FLLocator> = java.util.ArrayList()

    //Mark me as disconnected in the member's be_located list
    this@onDisconnectUserLocationAwait.otherUser?.be_located?.forEach {
        if (it.user_id == this@onDisconnectUserLocationAwait.currentUser?.user_id) {
            it.user_connectivity = false
            // Milliseconds cut to whole seconds, e.g. 12 s becomes 12000.
            it.last_updated = Timestamp.now().seconds * 1000
        }
    }

    //Update be_located in the member's document
    memberReference.update(
        "be_located",
        this@onDisconnectUserLocationAwait.otherUser?.be_located
    ).await()


    //Remove the member from my members
    try {
        // Keeps every member except this one, so any duplicate entries for that user are
        // all dropped.
        this@onDisconnectUserLocationAwait.currentUser?.members?.forEach {
            if (it.user_id != this@onDisconnectUserLocationAwait.otherUser?.user_id) {
                emptyList.add(it)
            }
        }
        // Refills the same list in place so the in-memory currentUser matches what is written.
        this@onDisconnectUserLocationAwait.currentUser?.members?.clear()
        this@onDisconnectUserLocationAwait.currentUser?.members?.addAll(emptyList)

        //Update members in my document
        myReference.update(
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
