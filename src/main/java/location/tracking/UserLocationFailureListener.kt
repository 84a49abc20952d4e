/*
 * Writes the failure's message to the error log under LocationUpdatesService's tag. Nothing is
 * retried or rethrown, so the failure ends here.
 */
package location.tracking

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService

/** Logs a failed update of my entry in a member's members list. */
class UserLocationFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e(LocationUpdatesService.TAG, "updateUserLocationAgainstUsers: ${e.message}")
    }
}
