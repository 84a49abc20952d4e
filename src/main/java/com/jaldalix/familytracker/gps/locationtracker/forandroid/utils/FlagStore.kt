/*
 * Wraps the default SharedPreferences. Every instance, whether built directly or through get or
 * getInstance, reads and writes the same preferences, so instances are cheap and share all state.
 * Strings and booleans are written with the same commit path.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The flags and values of the circle screens, in the default SharedPreferences where all of them
 * read back. Writes are committed at once, because callers read the value back right after.
 */
@Suppress("DEPRECATION")
class FlagStore(context: Context) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun putBoolean(key: String, value: Boolean) {
        // commit blocks the calling thread until the write is stored.
        prefs.edit().putBoolean(key, value).commit()
    }

    fun setBoolean(key: String, value: Boolean) = putBoolean(key, value)

    fun saveBoolean(key: String, value: Boolean) = putBoolean(key, value)

    fun putString(key: String, value: String?) {
        // A null value removes the key, as SharedPreferences does.
        prefs.edit().putString(key, value).commit()
    }

    /** False when the key was never written. */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    companion object {
        @JvmStatic
        fun get(context: Context) = FlagStore(context)

        @JvmStatic
        fun getInstance(context: Context) = FlagStore(context)
    }
}
