package app.guest

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import timber.log.Timber

class TokenStoreCallback(val login: GuestLogin) : (String) -> Unit {
    /**
     * Keeps the device's messaging token on the login screen (the guest's fcm_id), then logs it.
     */
    override fun invoke(t: String) {
        login.messagingToken = t
        Timber.tag("fb--").d("token %s", login.messagingToken)
    }
}
