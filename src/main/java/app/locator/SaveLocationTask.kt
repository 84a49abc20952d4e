/*
 * Each run asks the fragment for its DAO afresh and leaves the merge rule to
 * UserUtils.mergeUserLocation, on whatever dispatcher the caller's scope uses.
 */
package app.locator

import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Keeps the uploaded location in the Room history (FL_User); nothing is kept without a database. */
class SaveLocationTask(
    private val continuation: Continuation<*>?,
    private val fragment: LocatorFragment,
    private val user: FLUser
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.getLocationDao()?.let { UserUtils.mergeUserLocation(it, user) }
    }
}
