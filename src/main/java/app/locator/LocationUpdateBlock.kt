/*
 * Runs as a coroutine block for each location fix. It reloads my user from preferences and
 * overwrites the location, time and battery fields. It then resolves an address with the
 * fragment's cached Geocoder and passes the user to updateUserLocation. Only latitude and
 * longitude go through encryptDouble; the address line is stored as returned.
 */
package app.locator

import android.location.Geocoder
import android.location.Location
import app.profile.PrefsHelper
import app.profile.UserUtils
import com.google.firebase.Timestamp
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * One fix of the screen's own location updates: my stored user (PrefsHelper "current_user") gets
 * the coordinates encrypted with my user id, the battery level, the time and the geocoded address,
 * and LocatorFragment.updateUserLocation uploads it. A failure is only logged.
 */
class LocationUpdateBlock(
    private val location: Location?,
    private val fragment: LocatorFragment,
    private val continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A null fix does nothing.
        if (location == null) return
        try {
            val context = fragment.usefulContext()
            val prefs = PrefsHelper.getInstance(context)
            val userId = prefs.getString("user_id")
            // A missing stored user ends the block without uploading.
            val user = Gson().fromJson(prefs.getString("current_user"), FLUser::class.java) ?: return
            user.latitude = UserUtils.encryptDouble(userId, location.latitude)
            user.longitude = UserUtils.encryptDouble(userId, location.longitude)
            user.last_updated = Timestamp.now().seconds * 1000
            user.battery_percent = UserUtils.getBatteryLevel(context)
            // The Geocoder is created once and kept on the fragment for later fixes.
            if (fragment.geocoder == null) fragment.geocoder = Geocoder(context, Locale.getDefault())
            try {
                // Only one result is requested; a failed lookup or an empty address line keeps the
                // address already stored on the user.
                fragment.addresses = fragment.geocoder?.getFromLocation(location.latitude, location.longitude, 1)
                val address = fragment.addresses?.firstOrNull()?.getAddressLine(0)
                if (!address.isNullOrEmpty()) user.user_address = address
            } catch (e: Exception) {
                Timber.tag(fragment.TAG).e("Geocoder: ${e.message}")
            }
            fragment.updateUserLocation(context, user)
        } catch (e: Exception) {
            Timber.tag(fragment.TAG).e("updateUserLocation: ${e.message}")
        }
    }
}
