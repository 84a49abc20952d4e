/*
 * Keeps the chosen language code in the default preferences and wraps contexts so their resources
 * use it. setLocale(base) reads the stored code on each call. The companion setLocale does the
 * work and leaves the context untouched when the code is empty.
 */
package app.profile

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.preference.PreferenceManager
import java.util.Locale

/**
 * The app's language: the code chosen on the language screen is kept under [LANGUAGE_KEY], and
 * every screen's context is given that locale. An empty code keeps the device language.
 */
class LocaleManager(context: Context) {
    val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A stored null reads back as "", the same as no choice.
     */
    val language: String
        get() = sharedPreferences.getString(LANGUAGE_KEY, "") ?: ""

    /** [base] with the saved language applied. */
    fun setLocale(base: Context): Context = setLocale(base, language)

    companion object {
        const val LANGUAGE_KEY = "language_key"

        /** Applies [language] to [context]'s resources and returns a context configured with it. */
        @JvmStatic
        fun setLocale(context: Context, language: String): Context {
            if (language.isEmpty()) return context
            val locale = Locale(language)
            // Also changes the JVM-wide default locale, so formatting elsewhere in the process
            // follows the chosen language.
            Locale.setDefault(locale)
            // Copies the configuration so the original object is not edited in place.
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            context.resources.updateConfiguration(config, context.resources.displayMetrics)
            return context.createConfigurationContext(config)
        }
    }
}
