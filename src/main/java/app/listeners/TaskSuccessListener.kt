/*
 * Adapts a Kotlin function to the OnSuccessListener that a Firestore query task expects, and
 * passes the snapshot through unchanged.
 */
package app.listeners

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.QuerySnapshot

/** Hands a successful query's snapshot to [handler]. */
class TaskSuccessListener(
    private val kind: Int,
    private val handler: (QuerySnapshot) -> Unit
) : OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(result: QuerySnapshot) {
        handler(result)
    }
}
