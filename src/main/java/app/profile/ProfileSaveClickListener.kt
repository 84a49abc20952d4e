/*
 * Handles a click on the profile edit dialog's save control. If UserUtils reports a network
 * connection, it starts a UserInfoUpdateCoroutine on the IO dispatcher and hands it every Ref box,
 * view, dialog and callback this listener was built with. Otherwise it shows the no-internet
 * dialog and does nothing more. The Ref boxes are passed as boxes, not as their current contents,
 * so the coroutine shares any values written into them before or after the click.
 */
package app.profile

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ProfileSaveClickListener(
    activity: FragmentActivity,
    private val profileImageChanged: Ref.BooleanRef,
    private val isBeFound: Boolean?,
    private val isBeFoundOnStart: Boolean?,
    private val fragment: Fragment,
    private val user: FLUser?,
    private val imageFile: Ref.ObjectRef<File>,
    private val profileImageUri: Ref.ObjectRef<Uri?>,
    private val editDialog: Dialog,
    private val onResult: ((Boolean, Boolean, String, File, Boolean) -> Unit)?,
    private val localPhotoPath: Ref.ObjectRef<String>,
    private val nameInput: EditText?,
    private val shownName: Ref.ObjectRef<String>
) : View.OnClickListener {

    private val activity: Activity = activity

    override fun onClick(it: View?) {
        if (UserUtils.isNetworkConnected(activity)) {
            // Each click makes a new scope and coroutine, so two quick taps start two separate
            // updates. The work runs off the main thread.
            CoroutineScope(Dispatchers.IO).launch { UserInfoUpdateCoroutine(
                isPhotoChanged = profileImageChanged,
                isBeFound = isBeFound,
                isBeFoundOnStart = isBeFoundOnStart,
                fragment = fragment,
                mUser = user,
                output = imageFile,
                activity = activity as FragmentActivity,
                selectedImageUri = profileImageUri,
                dialog = editDialog,
                onResult = onResult,
                importantName = localPhotoPath,
                etName = nameInput,
                shownName = shownName
            ).updateUserInfo() }
        } else {
            UserUtils.showNoInternetDialog(activity)
        }
    }
}
