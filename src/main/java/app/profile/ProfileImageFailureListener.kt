package app.profile

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.tasks.OnFailureListener

class ProfileImageFailureListener(
    val activity: FragmentActivity,
    val user: FLUser?,
    val callback: UploadCancelCallback
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        Log.e("TAG", "updateUserProfileImage: " + exception.message)
        // A failed image upload does not stop the save, because the user is still written to
        // Firestore and the outcome is handed on to callback.
        UserUtils.updateUserInFirestore(activity, user) { callback(it == true) }
    }
}

/** Hears whether the user was saved after the picture upload. */
typealias UploadCancelCallback = (Boolean) -> Unit
