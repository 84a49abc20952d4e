/*
 * Opens the app's store listing from the settings screen, built from the running package name.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

/** Rate: the app's store page (the web page where no store app is installed). */
class RateClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName))
            )
        }
    }
}
