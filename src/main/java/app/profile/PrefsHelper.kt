/*
 * Thin wrapper over the default SharedPreferences, with several names for the same reads and
 * writes. Instances hold no state of their own, so any number of them see the same values.
 */
package app.profile

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 * The app's key-value store: the default SharedPreferences, the same file that the sign-in writes
 * "user_id" into with PreferenceManager.getDefaultSharedPreferences. Strings read back as "" and
 * flags as false when absent.
 */
class PrefsHelper private constructor(val prefs: SharedPreferences) {

    val sharedPreferences: SharedPreferences
        get() = prefs

    fun getString(key: String?): String = prefs.getString(key, "") ?: ""

    fun putString(key: String, value: String?) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs.edit().putString(key, value).apply()
    }

    fun put(key: String, value: String?) = putString(key, value)

    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    /** Sets the boolean flag [key] to true. */
    fun setFlag(key: String) {
        // Nothing here writes false. A flag is cleared with remove, after which getBoolean reads
        // false again.
        prefs.edit().putBoolean(key, true).apply()
    }

    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    fun removeKey(key: String) = remove(key)

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): PrefsHelper =
            PrefsHelper(PreferenceManager.getDefaultSharedPreferences(context))

        @JvmStatic
        fun get(context: Context?): PrefsHelper = getInstance(context)

        @JvmStatic
        fun getPrefs(context: Context?): PrefsHelper = getInstance(context)
    }
}
