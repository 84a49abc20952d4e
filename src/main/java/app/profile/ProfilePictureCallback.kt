/*
 * Takes the URL of an uploaded profile picture, stores it on the user, logs an analytics event,
 * then saves the user to Firestore and reports success as a Boolean.
 */
package app.profile

import android.app.Activity
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

class ProfilePictureCallback (
    private val user: FLUser?,
    private val activity: Activity,
    private val callback: (Boolean) -> Unit
) : (Uri?) -> Unit {

    override fun invoke(uri: Uri?) {
        // A null user skips the assignment, but the save still runs; a null uri clears
        // user_profile.
        user?.user_profile = uri?.toString()
        UserUtils.logAnalyticsEvent(activity, "OnProfilePictureUploadedSuccessfully")
        // The activity must be a FragmentActivity or the cast throws; a null result counts as
        // failure.
        UserUtils.updateUserInFirestore(activity as FragmentActivity, user) { callback(it == true) }
    }
}
