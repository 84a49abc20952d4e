/*
 * Provides shared click listeners for the sign-in screen. They find their targets through the
 * clicked view's root, so they hold no view references of their own. The app's button only
 * performs a click on the SDK's LoginButton and leaves the login itself to it.
 */
package unnamed

import android.view.View
import com.facebook.login.widget.LoginButton
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.utils.FlagStore
import com.wang.avi.AVLoadingIndicatorView

/** The sign-in screen's plain clicks. */
object LoginClickListeners {
    /** The app's own Facebook button: hands the click on to the SDK's LoginButton. */
    @JvmField
    val loginTempClick = View.OnClickListener { v ->
        v.rootView.findViewById<LoginButton>(R.id.login_button).performClick()
    }

    /** Runs as the SDK button starts its login: a sign-in is in progress. */
    @JvmField
    val loginButtonClick = View.OnClickListener { v ->
        FlagStore(v.context).putBoolean("sign_in_click_flag", true)
        // The flag is written before the overlay appears. The empty overlay listener then makes
        // the overlay take taps meant for views beneath it.
        v.rootView.findViewById<View>(R.id.constraintLayout_avi).visibility = View.VISIBLE
        v.rootView.findViewById<AVLoadingIndicatorView>(R.id.avi).show()
    }

    /** The loading overlay swallows taps. */
    @JvmField
    val loadingOverlayClick = View.OnClickListener { }
}
