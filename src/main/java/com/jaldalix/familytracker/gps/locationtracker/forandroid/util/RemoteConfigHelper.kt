/*
 * fetchAndActivate runs asynchronously and its result is ignored. Until a fetch completes,
 * getValue returns whatever was activated earlier or the library's default.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.util

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The start screen's remote setting: fetched (and activated) on start, read as a string. */
class RemoteConfigHelper(context: Context) {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    fun fetch() {
        remoteConfig.fetchAndActivate()
    }

    fun getValue(): String = remoteConfig.getString(KEY)

    companion object {
        const val KEY = "start"
    }
}
