/*
 * Receives fused location results and passes the latest fix to NewLocationCoroutine in a new IO
 * coroutine, so the callback returns without waiting for geocoding or the upload.
 */
package location.tracking

import android.util.Log
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.service.LocationUpdatesService
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ServiceLocationCallback(
    private val service: LocationUpdatesService
) : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        Log.e(service.logTag, "onLocationChanged Called in Service")
        val location = locationResult.lastLocation
        CoroutineScope(Dispatchers.IO).launch {
            NewLocationCoroutine.run(location, service)
        }
        // This fires true on every result as soon as the coroutine is launched, before its work
        // has finished.
        UserUtils.onBooleanResult?.invoke(true)
    }
}
