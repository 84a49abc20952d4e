package app.profile

import android.app.Activity
import android.net.Uri
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

class ProfilePictureUploader(
    private val storageRef: StorageReference,
    private val user: FLUser,
    private val activity: Activity,
    private val callback: (Boolean) -> Unit
) : (UploadTask.TaskSnapshot?) -> Unit {

    /**
     * The snapshot is ignored and the URL is read from storageRef. Only success is listened for,
     * so on failure callback is never called.
     */
    override fun invoke(snapshot: UploadTask.TaskSnapshot?) {
        // Get a URL to the uploaded content
        storageRef.downloadUrl
            .addOnSuccessListener(
                OnSuccessListener<Uri>(ProfilePictureCallback(user, activity, callback))
            )
    }
}
