/*
 * Sends the current user's location to the creator's users document as one member entry and turns
 * the outcome into a single Boolean for onResult. Errors thrown while building the reference or
 * the entry land in the catch block. Errors inside the transaction arrive through the task's
 * failure listener. Both paths report false.
 */
package app.locator

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope

/**
 * Shares [currentUser]'s location with [creator] by writing it into the creator's members list,
 * then reports the outcome through [onResult].
 */
class ShareLocationWithCreatorTask(
    val fragment: BeLocatedFragment,
    val creator: FLUser?,
    val currentUser: FLUser?,
    val onResult: (Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    /**
     * Any exception before the transaction starts, such as a null creator id, reports false.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val onSuccess = onResult
        try {
            // usersCollection.document only builds a reference; nothing is read until the
            // transaction runs.
            val creatorRef = fragment.usersCollection.document(creator?.user_id!!)
            // Connectivity and visibility are set true so the entry qualifies for kind-5
            // refreshes; the time is whole seconds times 1000, dropping sub-second precision.
            val locator = FLLocator(
                currentUser?.user_id,
                true,
                true,
                currentUser?.latitude,
                currentUser?.longitude,
                currentUser?.battery_percent,
                Timestamp.now().seconds * 1000,
                currentUser?.user_address
            )
            // Kind 0 replaces the currentUser entry in the creator's members or appends one. A
            // result of false means it wrote nothing, which is no success.
            FirebaseFirestore.getInstance().runTransaction(MembersUpdateTransaction(creatorRef, currentUser, locator, 0))
                .addOnSuccessListener { onSuccess(it != false) }
                .addOnFailureListener { onSuccess(false) }
        } catch (e: Exception) {
            // Only errors thrown synchronously during setup reach here; transaction errors come
            // through the failure listener above.
            onSuccess(false)
        }
    }
}
