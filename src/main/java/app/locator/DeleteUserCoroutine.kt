package app.locator

import android.view.View
import androidx.fragment.app.Fragment
import app.profile.PrefsHelper
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Transaction
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun deleteUserCoroutine(
    fragment: LocatorFragment,
    user: FLUser,
    position: Int
) {
    val frg = fragment
    
    // The remote delete completes before the local row is removed.
    withContext(Dispatchers.IO) {
        remoteDeleteCoroutine(frg, user)
    }
    
    withContext(Dispatchers.Main) {
        frg.mainActivity.overlayView?.visibility = View.GONE
        // position must still point at the same user. removeAt throws if the index is out of
        // range.
        frg.membersAdapter?.users?.removeAt(position)
        frg.membersAdapter?.notifyDataSetChanged()
    }
}

/** The member [user] is no longer located by me: see [endSharing]. */
internal suspend fun remoteDeleteCoroutine(frg: LocatorFragment, user: FLUser) {
    endSharing(user.user_id!!, PrefsHelper.getInstance(frg.usefulContext()).getString("user_id"))
}

/**
 * Ends [sharerId] sharing the location with [locatorId], in one transaction: the sharer's entry
 * leaves the locator's members and the locator's entry leaves the sharer's be_located. A failure
 * (a missing document, no connection) is only logged.
 */
internal suspend fun endSharing(sharerId: String, locatorId: String) {
    try {
        val users = FirebaseFirestore.getInstance().collection("users")
        val locatorDoc = users.document(locatorId)
        val sharerDoc = users.document(sharerId)
        FirebaseFirestore.getInstance().runTransaction(Transaction.Function<Any?> { transaction ->
            val members = transaction.get(locatorDoc).get("members") as? List<*>
            val beLocated = transaction.get(sharerDoc).get("be_located") as? List<*>
            transaction.update(locatorDoc, "members", members.orEmpty().filter { (it as? Map<*, *>)?.get("user_id") != sharerId })
            transaction.update(sharerDoc, "be_located", beLocated.orEmpty().filter { (it as? Map<*, *>)?.get("user_id") != locatorId })
            null
        }).await()
    } catch (e: Exception) {
        Timber.e(e, "remoteDeleteCoroutine")
    }
}

/**
 * Launch block of the two remove confirmations: a member of the Locator list (LocatorFragment,
 * with the row's position), or a person of the Be-Located list (BeLocatedFragment, no position),
 * who then no longer locates me.
 */
class DeleteUserCoroutine(
    private val fragment: Fragment,
    private val user: FLUser,
    private val position: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (fragment) {
            is LocatorFragment -> deleteUserCoroutine(fragment, user, position!!)
            is BeLocatedFragment -> {
                endSharing(PrefsHelper.getInstance(fragment.requireContext()).getString("user_id"), user.user_id!!)
                withContext(Dispatchers.Main) { fragment.hideOverlay() }
            }
        }
    }
}
