/*
 * Applies a newly chosen profile image in one of two modes. Without a local file, it stores the
 * given Uri in outputUriRef and shows it through Glide, or falls back to the user's stored avatar.
 * With a local file, it points outputUriRef at the file held in outputFileRef and starts UCrop
 * from the fragment to crop into it. The caller shares the Ref boxes, so outputUriRef and
 * changedFlag carry the result back out.
 */
package app.profile

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref
import java.io.File

class ProfileImageUpdateJob(
    private val isLocalFile: Boolean,
    private val outputUriRef: Ref.ObjectRef<Uri?>,
    private val inputUri: Uri?,
    private val activity: Activity,
    private val circleImageView: CircleImageView?,
    private val cardView: CardView?,
    private val changedFlag: Ref.BooleanRef,
    private val user: FLUser?,
    private val outputFileRef: Ref.ObjectRef<File>,
    private val fragment: Fragment
) {

    fun update() {
        // A null inputUri still enters this branch when isLocalFile is false, but when isLocalFile
        // is true a null inputUri makes update do nothing.
        if (!isLocalFile) {
            // Show the given image, or fall back to the user's stored avatar
            outputUriRef.element = inputUri
            val loadedFlag = changedFlag
            val card = cardView
            val avatar = circleImageView
            val host = activity
            val uri = inputUri
            if (uri != null) {
                val hostActivity = host as FragmentActivity
                Glide.with(hostActivity)
                    .load(uri)
                    .listener(ProfileImageLoadListener(card, avatar, loadedFlag))
                    .into(avatar!!)
            } else {
                // No new image, so the flag is cleared before the avatar load, and the placeholder
                // listener never sets it back to true.
                loadedFlag.element = false
                val currentUser = user
                if (currentUser != null) {
                    val profileUrl = currentUser.user_profile
                    // Only a non-null empty URL shows the card directly. A null URL still goes to
                    // Glide, and the listener then sets the views.
                    if (profileUrl != null && profileUrl.isEmpty()) {
                        card?.visibility = View.VISIBLE
                        avatar?.visibility = View.INVISIBLE
                    } else {
                        val hostActivity = host as FragmentActivity
                        Glide.with(hostActivity)
                            .load(currentUser.user_profile)
                            .listener(ProfileImagePlaceholderListener(card, avatar))
                            .into(avatar!!)
                    }
                }
            }
        } else if (inputUri != null) {
            // Crop the picked image into the output file
            val hostFragment = fragment
            val scanPaths = arrayOfNulls<String>(1)
            val fileRef = outputFileRef
            // The file Uri is stored before the crop starts, so outputUriRef already names the
            // crop target while UCrop runs.
            val uri = Uri.fromFile(fileRef.element)
            outputUriRef.element = uri
            try {
                val output = uri!!
                val intent = Intent()
                val bundle = Bundle().apply {
                    putParcelable(UCrop.EXTRA_INPUT_URI, inputUri)
                    putParcelable(UCrop.EXTRA_OUTPUT_URI, output)
                    // Asks UCrop for a square 1:1 crop whose result is capped at 1000 by 1000
                    // pixels.
                    putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 1f)
                    putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 1f)
                    putInt(UCrop.EXTRA_MAX_SIZE_X, 1000)
                    putInt(UCrop.EXTRA_MAX_SIZE_Y, 1000)
                }
                intent.setClass(hostFragment.requireContext(), UCropActivity::class.java)
                intent.putExtras(bundle)
                // Started from the fragment, so the REQUEST_CROP result goes to that fragment's
                // onActivityResult and not to the activity's.
                hostFragment.startActivityForResult(intent, UCrop.REQUEST_CROP)
                val context = hostFragment.requireContext()
                scanPaths[0] = fileRef.element!!.absolutePath
                MediaScannerConnection.scanFile(context, scanPaths, null, MediaScanCompletionListener())
            } catch (e: Exception) {
                // If building or starting the crop throws, outputUriRef falls back to the
                // uncropped picked Uri.
                outputUriRef.element = inputUri
            }
        }
    }
}
