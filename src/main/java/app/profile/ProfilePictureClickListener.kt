/*
 * Handles a tap on the profile picture. A tap less than one second after the last accepted one is
 * ignored; the time of that tap is kept in a field shared through UserUtils. An accepted tap
 * stores a new cache file path in fileRef, logs an analytics event and then runs the optional
 * callback.
 */
package app.profile

import android.os.SystemClock
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser

import java.io.File

import kotlin.jvm.internal.Ref

class ProfilePictureClickListener(
    val fileRef: Ref.ObjectRef<File>,
    val isFoundMode: Boolean?,
    val isBeFound: Boolean?,
    val activity: FragmentActivity,
    val user: FLUser?,
    val fragment: Fragment,
    val callback: (() -> Unit)?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // elapsedRealtime is monotonic, so a change to the wall clock cannot skip or lengthen the
        // one-second guard.
        if (SystemClock.elapsedRealtime() - UserUtils.lastPhotoClickTime >= 1000) {
            UserUtils.lastPhotoClickTime = SystemClock.elapsedRealtime()
            // For user id 42, both flags true give userProfile_42_Be_Found_Id_<millis>.jpeg, and
            // found mode alone gives userProfile_42_<millis>.jpeg. A null user puts the text null
            // in place of the id.
            fileRef.element =
                if (isFoundMode == true && isBeFound == true) {
                    File(
                        activity.cacheDir,
                        "userProfile_${
                            user?.user_id ?: null
                        }_Be_Found_Id_${System.currentTimeMillis()}.jpeg"
                    )
                } else if (isFoundMode == true) {
                    File(
                        activity.cacheDir,
                        "userProfile_${user?.user_id ?: null}_${System.currentTimeMillis()}.jpeg"
                    )
                } else {
                    File(activity.cacheDir, "userProfile" + System.currentTimeMillis() + ".jpeg")
                }

            UserUtils.logAnalyticsEvent(fragment.requireContext(), "OnProfilePictureSelection")
            callback?.let { it() }
        }
    }
}
