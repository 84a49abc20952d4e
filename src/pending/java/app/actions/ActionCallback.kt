package app.actions

import android.content.Intent
import android.provider.MediaStore
import app.locator.LocatorFragment

/**
 * The profile sheet's "change photo" action for LocatorFragment (UserUtils.setUserInfo's
 * hideProgress): opens the gallery through the fragment's result launcher, whose callback starts
 * the crop of the picked image.
 */
class ActionCallback(private val fragment: LocatorFragment, private val type: Int) : () -> Unit {
    override fun invoke() {
        fragment.activityResultLauncher?.launch(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
    }
}
