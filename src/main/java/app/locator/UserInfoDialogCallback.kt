/*
 * Receives the result of a user-info edit and updates the owning screen, with kind choosing the
 * owner: 0 is a LocatorFragment, 1 is a SettingsFragment and any other value is a
 * UserLocationFragment. On success it shows that screen's overlay or progress. On failure it
 * removes a leftover image file, then hides the overlay or progress. The owner must match kind, or
 * the cast throws ClassCastException.
 */
package app.locator

import android.view.View
import app.logging.ErrorLogger
import androidx.fragment.app.Fragment
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import java.io.File

class UserInfoDialogCallback(private val owner: Fragment, private val kind: Int) : (Boolean, Boolean, String, File, Boolean) -> Unit {
    override fun invoke(p1: Boolean, p2: Boolean, p3: String, p4: File, p5: Boolean) {
        val isSuccess = p1
        val fileExists = p2
        val imagePath = p3
        val imageFile = p4
        val requiresDeletion = p5
        when (kind) {
            0 -> {
                val frg = owner as LocatorFragment
                if (isSuccess) {
                    frg.mainActivity.overlayView?.visibility = View.VISIBLE
                } else {
                    try {
                        // The cleanup picks one file. When fileExists is false, imageFile is
                        // deleted if present. When it is true and requiresDeletion is set, the
                        // file at imagePath is deleted instead. When it is true but no deletion is
                        // required, nothing is removed.
                        if (!fileExists) {
                            if (imageFile.exists()) {
                                imageFile.delete()
                            }
                        } else if (requiresDeletion) {
                            val tempFile = File(imagePath)
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                        }
                    } catch (e: Exception) {
                        ErrorLogger.e("updateUserInfoDialog: ", e.message, "TAG")
                    }
                    frg.mainActivity.overlayView?.visibility = View.GONE
                }
            }
            1 -> {
                // mContext must be a MainActivity, or the overlay casts in this branch throw.
                val frg = owner as SettingsFragment
                if (isSuccess) {
                    (frg.mContext as MainActivity).overlayView?.visibility = View.VISIBLE
                } else {
                    try {
                        // This applies the same single-file cleanup rule as the kind 0 branch.
                        if (!fileExists) {
                            if (imageFile.exists()) {
                                imageFile.delete()
                            }
                        } else if (requiresDeletion) {
                            val tempFile = File(imagePath)
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                        }
                    } catch (e: Exception) {
                        ErrorLogger.e("updateUserInfoDialog: ", e.message, "TAG")
                    }
                    (frg.mContext as MainActivity).overlayView?.visibility = View.GONE
                }
            }
            else -> {
                val frg = owner as UserLocationFragment
                // On success, this branch shows the fragment's progress indicator rather than an
                // activity overlay.
                if (isSuccess) {
                    frg.showProgress()
                } else {
                    try {
                        // This applies the same cleanup rule again, before progress is hidden and
                        // the data is reloaded.
                        if (!fileExists) {
                            if (imageFile.exists()) {
                                imageFile.delete()
                            }
                        } else if (requiresDeletion) {
                            val tempFile = File(imagePath)
                            if (tempFile.exists()) {
                                tempFile.delete()
                            }
                        }
                    } catch (e: Exception) {
                        ErrorLogger.e("updateUserInfoDialog: ", e.message, "TAG")
                    }
                    // This failure path also reloads the located user data and the adapter, then
                    // calls UserUtils.onMemberInfoEdited if one is set.
                    frg.hideProgress()
                    frg.updateLocatedUserData()
                    frg.adapter?.notifyDataSetChanged()
                    UserUtils.onMemberInfoEdited?.invoke()
                }
            }
        }
    }
}
