/*
 * Looks up a family code in the Firestore "tokens" collection and returns the creater_id of the
 * first document whose token_id equals it, as a string. Null comes back when nothing matches, when
 * creater_id is absent, or when an exception is caught and logged.
 */
package app.locator

import android.util.Log
import kotlinx.coroutines.tasks.await
import app.logging.ErrorLogger
import com.google.firebase.firestore.FirebaseFirestore

suspend fun BeLocatedFragment.verifyFamilyCode(code: String): String? {
    try {
        val familyCollection = FirebaseFirestore.getInstance()
            .collection("tokens")
        val query = familyCollection.whereEqualTo(
            "token_id",
            code
        )
        val task = query.get()
        val querySnapshot = task.await()
        querySnapshot.documents
        // With several matching documents only the first is checked, so two tokens sharing a code
        // yield the first one's creater_id.
        if (querySnapshot.documents.size != 0) {
            val document = querySnapshot.documents[0]
            Log.d(
                "TAG",
                document.id + " => " + document.data
            )
            if (document
                    .contains("token_id") && document.get(
                    "token_id"
                ) == code
            ) return document.get("creater_id")?.toString()
        }
    } catch (e: Exception) {
        ErrorLogger.logError("verifyFamilyCode: ", e.message,"TAG")
    } catch (e: OutOfMemoryError) {
        e.printStackTrace()
    }
    return null
}
