/*
 * Turns a two-argument callback into a profile image update. The first argument is taken as the
 * picked Uri, and the second as a flag saying whether the image is a local file to crop. Each call
 * launches a coroutine on the main dispatcher. That coroutine builds a ProfileImageUpdateJob,
 * which shares this handler's Ref boxes and views, and runs it, so the views are touched on the UI
 * thread. The call returns Unit at once, before the job runs.
 */
package app.profile

import android.app.Activity
import android.net.Uri
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ProfileImageResultHandler(
    private val uriRef: Ref.ObjectRef<Uri?>,
    activity: FragmentActivity,
    private val circleImageView: CircleImageView?,
    private val cardView: CardView?,
    private val changedFlagRef: Ref.BooleanRef,
    private val user: FLUser?,
    private val fileRef: Ref.ObjectRef<File>,
    private val fragment: Fragment
) : (Any?, Any?) -> Any? {

    private val activity: Activity = activity

    override fun invoke(uriArg: Any?, localFileArg: Any?): Any? {
        // Both casts throw on a wrong type, and the second is to non-null Boolean, so a null flag
        // throws before anything launches.
        val pickedUri = uriArg as Uri?
        val isLocal = localFileArg as Boolean
        val scope = CoroutineScope(Dispatchers.Main)
        val hostActivity = activity as FragmentActivity
        scope.launch {
            val job = ProfileImageUpdateJob(
                isLocalFile = isLocal,
                outputUriRef = uriRef,
                inputUri = pickedUri,
                activity = hostActivity,
                circleImageView = circleImageView,
                cardView = cardView,
                changedFlag = changedFlagRef,
                user = user,
                outputFileRef = fileRef,
                fragment = fragment
            )
            job.update()
        }
        return Unit
    }
}
