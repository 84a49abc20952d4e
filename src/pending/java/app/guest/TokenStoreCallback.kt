package app.guest

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import h9.Logger

class TokenStoreCallback(val login: GuestLogin) : (String) -> Unit {
    /**
     * Keeps the guest token on the login screen, then logs it.
     */
    override fun invoke(t: String) {
        login.text = t
        Logger.tag("fb--").log("token %s", login.text)
    }
}
