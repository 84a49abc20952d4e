/*
 * Adapts the member-details fragment to two function types, each of which acts only for its own
 * kind.
 */
package app.callbacks

import android.content.Intent
import app.locator.UserLocationFragment
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

/**
 * Callbacks of the member-details screen. As an observer of the activity's current-user data
 * (kind 11) it keeps the fragment's currentUser; as the edit sheet's picker callback (kind 6) it
 * opens the image picker, whose result the fragment's launcher hands on.
 */
class FragmentCallback(private val fragment: UserLocationFragment, private val kind: Int) : () -> Unit, (Any?) -> Unit {

    override fun invoke(value: Any?) {
        // A null value clears currentUser. With any kind other than 11, the value is ignored.
        if (kind == 11) fragment.currentUser = value as FLUser?
    }

    override fun invoke() {
        // Does nothing while the fragment's launcher is null.
        if (kind == 6) fragment.activityResultLauncher?.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
    }
}
