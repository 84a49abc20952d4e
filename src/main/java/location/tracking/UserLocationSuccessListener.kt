/*
 * Writes a debug line under LocationUpdatesService's tag when the update task succeeds. The result
 * value is never read, so any result type is accepted.
 */
package location.tracking

import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService

/** Logs a finished update of my entry in a member's members list (UserLocationAgainstUsersCoroutine). */
class UserLocationSuccessListener : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        Log.d(LocationUpdatesService.TAG, "updateUserLocationAgainstUsers: done")
    }
}
