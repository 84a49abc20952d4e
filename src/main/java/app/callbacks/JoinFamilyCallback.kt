/*
 * Finishes joining a family by code on the main thread. On success it runs a Firestore transaction
 * on my user document. A failure at either stage goes to joinFailed.
 */
package app.callbacks

import android.widget.Toast
import app.locator.BeLocatedFragment
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLBeLocated
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * The end of a join by family code (kind 5): given whether I was added to the members of [user]
 * (the code's creator). On true the creator is added to (or renewed in) my be_located; the list
 * then follows my user doc. The overlay is hidden either way, and a failure is told.
 */
class JoinFamilyCallback(
    private val kind: Int,
    private val fragment: BeLocatedFragment,
    private val user: FLUser
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        // The work is posted to the UI thread because it touches the overlay and shows toasts.
        fragment.mainActivity.runOnUiThread {
            if (!success) {
                joinFailed()
                return@runOnUiThread
            }
            val myDocument = fragment.usersCollection.document(fragment.currentUser?.user_id ?: "")
            // Firestore may run this block more than once under contention. Each run rebuilds the
            // list from a fresh read of my document.
            FirebaseFirestore.getInstance().runTransaction { transaction ->
                val gson = Gson()
                // The document's field map is turned into an FLUser through a Gson tree. When this
                // gives null, the thrown NOT_FOUND fails the transaction, which then reaches the
                // failure listener.
                val me: FLUser = gson.fromJson(gson.toJsonTree(transaction.get(myDocument).data), FLUser::class.java)
                    ?: throw FirebaseFirestoreException("No user document", FirebaseFirestoreException.Code.NOT_FOUND)
                val beLocated = me.be_located ?: mutableListOf()
                // The timestamp is in milliseconds rounded down to whole seconds: 12.7 s becomes
                // 12000.
                val entry = FLBeLocated(user.user_id, Timestamp.now().seconds * 1000, true)
                val index = beLocated.indexOfFirst { it.user_id == user.user_id }
                // There is at most one entry per creator. Joining again replaces the entry, which
                // refreshes its time and flag.
                if (index == -1) beLocated.add(entry) else beLocated[index] = entry
                // The whole list is written back, replacing the stored be_located array.
                transaction.update(myDocument, "be_located", beLocated)
            }.addOnSuccessListener {
                fragment.hideOverlay()
            }.addOnFailureListener {
                joinFailed()
            }
        }
    }

    /**
     * Hides the overlay and shows a short toast. It is used both when the add fails and when the
     * transaction fails.
     */
    private fun joinFailed() {
        fragment.hideOverlay()
        Toast.makeText(fragment.mainActivity, R.string.be_located_join_failed, Toast.LENGTH_SHORT).show()
    }
}
