/*
 * Opens the system content picker for an image. The fragment's launcher later receives the result
 * and passes it on.
 */
package app.actions

import android.content.Intent
import app.locator.LocatorFragment

/**
 * The profile sheet's "change photo" action for LocatorFragment (UserUtils.setUserInfo's
 * hideProgress): picks an image through the fragment's result launcher, whose callback hands it
 * on to UserUtils.profileUpdateAction (which starts the crop).
 */
class PickProfilePhotoAction(private val fragment: LocatorFragment, private val type: Int) : () -> Unit {
    override fun invoke() {
        fragment.activityResultLauncher?.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
    }
}
