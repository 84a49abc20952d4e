/*
 * Handles the answer to a request for camera and storage permissions before a photo is taken. Only
 * the camera grant decides the outcome. Without it, the picker is cancelled. With it, a camera app
 * is started that writes into the Uri the activity builds from a timestamped file name.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.listener

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.MediaStore
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.ImagePickerActivity
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * The camera option: with the camera granted, a photo into externalCacheDir/camera/<name>
 * (request 0); else the picker cancels. The storage permission it is asked with is not needed
 * for the app's own cache (and is never granted on newer systems).
 */
class CameraPermissionListener(private val activity: ImagePickerActivity) : MultiplePermissionsListener {
    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
        // The camera grant is looked up by permission name, so the storage permission's answer
        // never matters.
        if (report.grantedPermissionResponses.none { it.permissionName == Manifest.permission.CAMERA }) {
            activity.cancelAndFinish()
            return
        }
        val fileName = "${System.currentTimeMillis()}.jpg"
        // Kept in a static field so the activity's result handler finds the same file when the
        // camera returns.
        ImagePickerActivity.cameraFileName = fileName
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, activity.getCameraImageUri(fileName))
        try {
            activity.startActivityForResult(intent, 0)
        } catch (e: ActivityNotFoundException) {
            activity.cancelAndFinish()
        }
    }

    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
        // Continuing lets the system dialog appear without an explanation first.
        token?.continuePermissionRequest()
    }
}
