package app.profile

import android.app.Activity
import android.net.Uri
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

class ProfilePictureUploader(
    private val storageRef: StorageReference,
    private val user: FLUser?,
    private val activity: Activity,
    private val callback: (Boolean) -> Unit
) : (UploadTask.TaskSnapshot?) -> Unit {

    /**
     * The snapshot is ignored and the URL is read from storageRef. If the URL cannot be read, the
     * user is saved without the new picture, as after a failed upload.
     */
    override fun invoke(snapshot: UploadTask.TaskSnapshot?) {
        // Get a URL to the uploaded content
        storageRef.downloadUrl
            .addOnSuccessListener(
                OnSuccessListener<Uri>(ProfilePictureCallback(user, activity, callback))
            )
            .addOnFailureListener(ProfileImageFailureListener(activity as FragmentActivity, user, callback))
    }
}
