/*
 * Saves the profile sheet's edits once the user confirms them. On the main thread it dismisses the
 * dialog, reports an early success through onResult and settles the final name from the text
 * field. It then branches on whether the photo changed and on the isBeFound and isBeFoundOnStart
 * flags. Some branches write the photo path and name into PrefsHelper under keys built from the
 * user id; the others set mUser.user_name and go to Firebase Storage or Firestore. updateUserInfo
 * must run inside a coroutine, and it switches to Dispatchers.Main for UI work and most callbacks.
 */
package app.profile

import android.net.Uri
import android.os.Build
import android.app.Dialog
import android.util.Log
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds the inputs of one profile update. The Ref parameters are shared mutable holders, so their
 * elements are read at the moment each callback fires, not when this object is built.
 */
class UserInfoUpdateCoroutine(
    private val isPhotoChanged: Ref.BooleanRef,
    private val isBeFound: Boolean?,
    private val isBeFoundOnStart: Boolean?,
    private val fragment: Fragment,
    private val mUser: FLUser?,
    private val output: Ref.ObjectRef<File>,
    private val activity: FragmentActivity,
    private val selectedImageUri: Ref.ObjectRef<Uri?>,
    private val dialog: Dialog,
    private val onResult: ((
        successUpdated: Boolean,
        isBeFound: Boolean,
        importantName: String,
        selectedImageFile: File,
        refTmp: Boolean
    ) -> Unit)?,
    private val importantName: Ref.ObjectRef<String>,
    private val etName: EditText?,
    private val shownName: Ref.ObjectRef<String>
) {


     /**
      * The true call at the top always comes first. Each branch then calls onResult again with
      * false as its first argument, or hands a lambda that does so to other code.
      */
     suspend fun updateUserInfo(){


        // A Ref holder, so that the name chosen inside the withContext block is still visible
        // after the block returns; it stays empty until then.
        val beFoundNameTmp = Ref.ObjectRef<String>()
        beFoundNameTmp.element = ""
        withContext(Dispatchers.Main) {
            dialog.dismiss()
            // This fires before the name is settled or anything is saved, so the receiver gets
            // true here even if a later upload fails.
            onResult?.invoke(
                true,
                isBeFound!!,
                importantName.element,
                output.element,
                isPhotoChanged.element
            )


            val name =
                etName?.text?.toString()?.trim()
            val isNameEmpty = name?.isEmpty()

            // An empty field falls back to a default name, which is also written back into the
            // field. When isBeFound is false, the default is the device name: BRAND "acme" and
            // MODEL "X1" give "acme X1". Otherwise it is the name the sheet showed, and a null
            // isBeFound also takes that second path.
            beFoundNameTmp.element = if (isBeFound == false) {
                if (isNameEmpty == true) {
                    val modelName =
                        Build.BRAND + " " + Build.MODEL
                    etName?.setText(modelName)
                    modelName
                } else {
                    name!!
                }
            } else {
                if (isNameEmpty == true) {
                    etName?.setText(shownName.element)
                    shownName.element
                } else {
                    name!!
                }
            }

        }

        // Photo-changed branch: the be-found case keeps the picture only on the device, while the
        // other case uploads it.
        if (isPhotoChanged.element)//is photo updated
        {
            if (isBeFound == true) {
                // isBeFoundOnStart picks which key set is written. For user id "u1" this branch
                // writes "u1Be_Found_Id" and "u1Be_Found_Name", and the else branch writes "u1"
                // and "u1Name".
                if (isBeFoundOnStart == true) {
                    //name ,local photo(file path )
                    UserUtils.logAnalyticsEvent(
                        fragment.requireContext(),
                        "OnProfilePictureBeLocatedChangesLocally"
                    )

                    PrefsHelper.getInstance(
                        fragment.requireContext()
                    ).putString(mUser?.user_id!! + "Be_Found_Id", output.element.absolutePath)
                    PrefsHelper.getInstance(
                        fragment.requireContext()
                    ).putString(mUser.user_id!! + "Be_Found_Name", beFoundNameTmp.element)

                    withContext(Dispatchers.Main) {
                        onResult?.invoke(
                            false,
                            isBeFound,
                            importantName.element,
                            output.element,
                            isPhotoChanged.element
                        )
                    }


                } else {
                    UserUtils.logAnalyticsEvent(
                        fragment.requireContext(),
                        "OnProfilePictureChanges"
                    )

                    PrefsHelper.getInstance(
                        fragment.requireContext()
                    ).putString(mUser?.user_id!!, output.element.absolutePath)
                    PrefsHelper.getInstance(
                        fragment.requireContext()
                    ).putString(mUser.user_id!! + "Name", beFoundNameTmp.element)


                    withContext(Dispatchers.Main) {
                        onResult?.invoke(
                            false,
                            isBeFound,
                            importantName.element,
                            output.element,
                            isPhotoChanged.element
                        )
                    }
                }

            } else {
                // The name is set on the model before the upload starts, so the Firestore write in
                // the catch block and the listeners given mUser both see the new name.
                mUser?.user_name = beFoundNameTmp.element
                val uri = selectedImageUri.element!!

                // Ignores its Boolean and always passes false first. Task listeners may call it,
                // and it does not switch to Dispatchers.Main itself.
                val reportResult: (Boolean) -> Unit = {
                    onResult?.invoke(
                        false,
                        isBeFound!!,
                        importantName.element,
                        output.element,
                        isPhotoChanged.element
                    )
                }

                try {

                    val storage = FirebaseStorage.getInstance()
                    val rootRefParent: StorageReference = storage.reference
                    val fileName = mUser?.user_id
                    // One storage object per user: user id "u1" maps to usersProfiles/u1, so a new
                    // upload replaces the earlier picture at that path.
                    val path = "usersProfiles/$fileName"
                    val storageReference = rootRefParent.child(path)

                    Log.e("TAG", "updateUserProfileImage: $uri")

                    val uploadTask = storageReference.putFile(uri)

                    // The listeners are attached after putFile has started; a Task still delivers
                    // a result that completed before a listener was added.
                    uploadTask.addOnFailureListener(
                        ProfileImageFailureListener(
                            activity,
                            mUser,
                            reportResult
                        )
                    )
                    uploadTask.addOnSuccessListener(
                        ProfilePictureUploader(
                            storageReference,
                            mUser,
                            activity,
                            reportResult
                        )
                    )
                } catch (e: Exception) {
                    // Only an exception thrown while setting up the upload lands here, since
                    // upload failures go to the failure listener. The user record with the new
                    // name is then written instead.
                    UserUtils.updateUserInFirestore(activity, mUser, { reportResult(it == true) })
                }
            }
        } else {//else photo not updated

            // The typed name is compared with the name the sheet showed (decrypted or local).
            // A null mUser with a changed name throws at mUser?.user_id!!.
            if (shownName.element != beFoundNameTmp.element)//is name updated
            {


                // A name-only change in the be-found case stays on the device, using the same key
                // suffixes as the photo branch.
                if (isBeFound == true) {
                    if (isBeFoundOnStart == true) {
                        PrefsHelper.getInstance(
                            fragment.requireContext()
                        ).putString(mUser?.user_id!! + "Be_Found_Name", beFoundNameTmp.element)
                    } else {
                        PrefsHelper.getInstance(
                            fragment.requireContext()
                        ).putString(mUser?.user_id!! + "Name", beFoundNameTmp.element)
                    }

                    withContext(Dispatchers.Main) {
                        onResult?.invoke(
                            false,
                            isBeFound,
                            importantName.element,
                            output.element,
                            isPhotoChanged.element
                        )
                    }

                } else {

                    mUser?.user_name = beFoundNameTmp.element

                    val only: (Boolean) -> Unit = {
                        onResult?.invoke(
                            false,
                            isBeFound!!,
                            importantName.element,
                            output.element,
                            isPhotoChanged.element
                        )
                    }
                    // The result arrives through the callback rather than on return, so this
                    // branch does not wrap onResult in withContext.
                    UserUtils.updateUserInFirestore(activity, mUser) { only(it == true) }
                }


            } else {//photo not updated name not updated
                //not photo not name
                withContext(Dispatchers.Main) {
                    // Nothing changed: the dialog, already dismissed at the top, is dismissed
                    // again before the final callback.
                    dialog.dismiss()
                    onResult?.invoke(
                        false,
                        isBeFound!!,
                        importantName.element,
                        output.element,
                        isPhotoChanged.element
                    )
                }
            }
        }
    }
}
