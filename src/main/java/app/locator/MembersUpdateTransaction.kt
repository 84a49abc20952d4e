/*
 * Packs two different Firestore transactions into one Transaction.Function, picked by kind, with
 * the three untyped values cast back in each branch. Both branches read one user document and turn
 * its data into FLUser through a Gson JSON tree. Each edits the members list in memory and writes
 * the whole list back with one update, so a conflicting concurrent write makes Firestore rerun the
 * function. Kind 0 inserts or replaces a locator. The secondary constructor builds the refresh
 * form and hands the read snapshot back through a Ref.
 */
package app.locator

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLLocator
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Transaction
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * Firestore transaction holding three values; [kind] selects what it does with them:
 * 0 adds or replaces a locator in a user's members list, 5 refreshes a member's location.
 */
class MembersUpdateTransaction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val kind: Int
) : Transaction.Function<Any?> {

    /**
     * Reorders arguments to first=docRef, second=user, third=snapshotRef and fixes kind to 5, the
     * layout the refresh branch casts back.
     */
    constructor(snapshotRef: Ref.ObjectRef<DocumentSnapshot?>, docRef: DocumentReference, user: FLUser) :
            this(docRef, user, snapshotRef, 5)

    /**
     * Kind 0 takes the first branch; every other kind, including 5, takes the refresh branch.
     */
    override fun apply(transaction: Transaction): Any? {
        when (kind) {
            0 -> {
                // These casts run before the try, so wrong value types make apply throw a
                // ClassCastException.
                val docRef = first as DocumentReference
                val oldUser = second as FLUser?
                val newLocator = third as FLLocator
                try {
                    val snapshot = transaction.get(docRef)
                    // A missing document makes data null, so the cast throws and the catch fails
                    // the transaction without writing.
                    val new_user = Gson().run {
                        fromJson(toJsonTree(snapshot.data as Map<String, Any>), FLUser::class.java)
                    }
                    // Example: member ids [a, b, c] with old user b give index 1, so b is
                    // replaced; old user d gives -1, and the locator becomes the fourth entry.
                    val arrangedLocatorIds = new_user.members?.map { it.user_id }

                    // -1 means the old user is not in members, so the locator is appended;
                    // otherwise only the first matching entry is replaced.
                    var selectedIndex = -1
                    if (!arrangedLocatorIds.isNullOrEmpty()) {
                        // A null old user id matches a member whose user_id is also null.
                        if (arrangedLocatorIds.contains(oldUser?.user_id)) {
                            val size = arrangedLocatorIds.size
                            for (i in 0 until size) {
                                if (arrangedLocatorIds[i] == oldUser?.user_id) {
                                    selectedIndex = i
                                    break
                                }
                            }
                        }
                    }
                    // With a null members list neither set nor add runs, and the update writes
                    // null.
                    if (selectedIndex != -1) {
                        new_user.members?.set(selectedIndex, newLocator)
                    } else {
                        new_user.members?.add(newLocator)
                    }
                    // update returns the Transaction itself, which becomes the function's result.
                    return transaction.update(docRef, "members", new_user.members)
                } catch (e: Exception) {
                    // Rethrown, so the transaction fails and its caller reports the failure.
                    throw e
                }
            }
            else -> {
                // This branch expects the layout the secondary constructor builds, so a caller
                // using the primary constructor must pass the same order.
                val snapshotRef = third as Ref.ObjectRef<DocumentSnapshot?>
                val docRef = first as DocumentReference
                val updatedUser = second as FLUser
                try {
                    val snapshot = transaction.get(docRef)
                    // The read snapshot is exposed to whoever holds snapshotRef, even if a later
                    // step throws.
                    snapshotRef.element = snapshot
                    val user = Gson().run {
                        // A null snapshot or missing data fails this cast and ends in the catch
                        // below.
                        fromJson(toJsonTree(snapshot?.data as Map<String, Any>), FLUser::class.java)
                    }
                    // A null members list throws here, and the branch returns Unit without
                    // writing.
                    val count = user.members?.size!!
                    // Stops at the first matching member; disconnected or hidden members keep
                    // their stored location.
                    for (i in 0 until count) {
                        // Only connected and visible members get the new location
                        if (user.members?.get(i)?.user_id == updatedUser.user_id &&
                            user.members?.get(i)?.user_connectivity == true &&
                            user.members?.get(i)?.user_visibility == true
                        ) {
                            // Only these five fields are copied; the member's id, connectivity and
                            // visibility stay as stored.
                            user.members?.get(i)?.last_updated = updatedUser.last_updated
                            user.members?.get(i)?.battery_percent = updatedUser.battery_percent
                            user.members?.get(i)?.latitude = updatedUser.latitude
                            user.members?.get(i)?.longitude = updatedUser.longitude
                            user.members?.get(i)?.user_address = updatedUser.user_address
                            break
                        }
                    }
                    // Even when no member matched, the unchanged list is still written back.
                    return transaction.update(docRef, "members", user.members)
                } catch (e: Exception) {
                    // Any failure, including a failed read, is swallowed. The function then
                    // returns normally without a write, and the caller holds only whatever
                    // snapshot reached snapshotRef.
                    return Unit
                }
            }
        }
    }
}
