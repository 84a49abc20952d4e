/*
 * Runs as a Firestore transaction. Both user documents are read before the single write, as
 * Firestore transactions require reads before writes. Their data is turned into FLUser through a
 * Gson JSON tree, and my entry in the other user's members list is edited in place. The whole list
 * is then written back.
 */
package app.locator

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * Hides or shows my location from one person: my entry in that person's members ([userDocument])
 * gets [visibility], my encrypted battery and the time; when shown, also my latitude, longitude
 * and address from my own document ([myDocument]). Without both documents or my entry it throws,
 * so nothing is written and the task fails.
 */
class ConnectivityTransaction(
    private val userDocument: DocumentReference,
    private val visibility: Boolean,
    private val myDocument: DocumentReference,
    private val fragment: BeLocatedFragment,
    private val callback: (Boolean) -> Unit,
    private val encryptedBattery: String,
    private val user: FLUser?
) : Transaction.Function<Unit> {

    override fun apply(transaction: Transaction): Unit {
        val gson = Gson()
        val other: FLUser? = gson.fromJson(gson.toJsonTree(transaction.get(userDocument).data), FLUser::class.java)
        val me: FLUser? = gson.fromJson(gson.toJsonTree(transaction.get(myDocument).data), FLUser::class.java)
        // The match also requires my user id to be non-null, so a document without user_id never
        // matches and the throw aborts the transaction.
        val entry = other?.members?.firstOrNull { it.user_id == me?.user_id && me?.user_id != null }
            ?: throw FirebaseFirestoreException("No entry of mine in the members of ${user?.user_id}", FirebaseFirestoreException.Code.NOT_FOUND)
        entry.user_visibility = visibility
        entry.battery_percent = encryptedBattery
        // Seconds times 1000 gives milliseconds with the sub-second part dropped; for example, 12
        // s becomes 12000.
        entry.last_updated = Timestamp.now().seconds * 1000
        if (visibility) {
            entry.latitude = me?.latitude
            entry.longitude = me?.longitude
            entry.user_address = me?.user_address
        }
        transaction.update(userDocument, "members", other.members)
    }
}
