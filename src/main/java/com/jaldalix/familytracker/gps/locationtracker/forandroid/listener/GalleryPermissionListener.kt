/*
 * Starts the system image picker once the permission request has finished, whatever was granted or
 * denied. The picked image comes back to the activity under request code 1.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.ImagePickerActivity
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * The gallery option: the system picker (request 1). Picking needs none of the permissions it is
 * asked with: the picked image comes back as a Uri this app may read.
 */
class GalleryPermissionListener(private val activity: ImagePickerActivity) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        // Picks from the shared images collection. No file name is kept, because the result
        // carries its own Uri.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            activity.startActivityForResult(intent, 1)
        } catch (e: ActivityNotFoundException) {
            activity.cancelAndFinish()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
        // Lets the system dialog appear without an explanation first.
        token?.continuePermissionRequest()
    }
}
