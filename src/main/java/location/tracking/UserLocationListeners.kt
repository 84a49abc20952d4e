package location.tracking

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService

/** Logs a finished update of my entry in a member's members list (UserLocationAgainstUsersCoroutine). */
class UserLocationSuccessListener : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        Log.d(LocationUpdatesService.TAG, "updateUserLocationAgainstUsers: done")
    }
}

/** Logs a failed update of my entry in a member's members list. */
class UserLocationFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e(LocationUpdatesService.TAG, "updateUserLocationAgainstUsers: ${e.message}")
    }
}
