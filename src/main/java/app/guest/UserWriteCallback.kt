package app.guest

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.profile.PrefsHelper
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.gson.Gson
import timber.log.Timber

class UserWriteCallback(val login: GuestLogin, val user: FLUser) :
    (Void?) -> Unit {
    override fun invoke(value: Void?) {
        Timber.tag("fb--").d("DocumentSnapshot successfully written!")
        (login.binding.loadingLayout as ConstraintLayout).visibility = View.GONE
        // The user is cached under "current_user", and "login_flag_new" (signed in: the language
        // screen goes on to the main screen) is set, only after the write succeeded.
        PrefsHelper.getPrefs(login).putString("current_user", Gson().toJson(user))
        PrefsHelper.getPrefs(login).setFlag("login_flag_new")
        // Set before the resume check, so it is recorded even when the screen is not resumed.
        login.loginPending = true
        if (login.isResumed) login.openMainScreen()
    }
}
