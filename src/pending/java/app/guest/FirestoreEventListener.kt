package app.guest

import androidx.lifecycle.B_2
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.g_2

/**
 * Firestore listener that passes each snapshot on to [liveData] when no
 * error was delivered.
 */
class FirestoreEventListener(
    val liveData: B_2<g_2>
) : EventListener<g_2> {
    override fun onEvent(
        value: g_2?,
        error: FirebaseFirestoreException?
    ) {
        // Nothing is forwarded on error; a null value without an error is still passed on.
        if (error == null) {
            liveData.j(value)
        }
    }
}
