package app.guest

import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * Firestore listener that passes each snapshot on to [liveData] when no
 * error was delivered.
 */
class FirestoreEventListener(
    val liveData: MutableLiveData<in DocumentSnapshot>
) : EventListener<DocumentSnapshot> {
    override fun onEvent(
        value: DocumentSnapshot?,
        error: FirebaseFirestoreException?
    ) {
        // Nothing is forwarded on error; a null value without an error is still passed on.
        if (error == null) {
            liveData.value = value
        }
    }
}
