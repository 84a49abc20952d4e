/*
 * Dismisses the consent dialog, reads the circle name and my stored user name, shows the loading
 * overlay and starts the circle creation.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.model.FLUser
import com.wang.avi.AVLoadingIndicatorView

/**
 * The consent dialog's "agree": creates the circle named in et_create_circle, owned by me (my
 * stored name), behind the loading overlay.
 */
class DialogYesClickListener(private val activity: CreateCircleActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.dialogHelper.dismiss()
        // Surrounding spaces are dropped; an empty field still goes through as an empty name.
        val circleName = activity.findViewById<EditText>(R.id.et_create_circle).text.toString().trim()
        val json = PreferenceManager.getDefaultSharedPreferences(activity).getString("fl_user", "")
        // Gson gives null for an empty string, so with no stored fl_user the owner name is "".
        val ownerName = Gson().fromJson(json, FLUser::class.java)?.user_name ?: ""
        activity.findViewById<View>(R.id.constraintLayout_avi).visibility = View.VISIBLE
        activity.findViewById<AVLoadingIndicatorView>(R.id.avi).show()
        CreateCircleActivity.createCircle(activity, circleName, ownerName)
    }
}
