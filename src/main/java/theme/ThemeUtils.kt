/*
 * Provides static helpers for theme decisions: a night-mode test on the context's configuration, a
 * status-bar colour setter, the avatar letter-colour table and the language list. Several members
 * are aliases that return the same value or call the same method. @JvmStatic lets Java callers
 * reach them without the INSTANCE field.
 */
package theme

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication

/** Theme helpers: night-mode checks, status bar colour, the letter colours of avatars. */
object ThemeUtils {
    /** The card colour for each lowercase first letter of a name (MyApplication's table). */
    @JvmStatic
    val letterColors: Map<Char, Int>
        get() = MyApplication.letterColorMap

    /**
     * colorMap reads through letterColors, so both always give MyApplication's current map.
     */
    @JvmStatic
    val colorMap: Map<Char, Int>
        get() = letterColors

    /** The language codes the app is translated into. */
    @JvmStatic
    val supportedLanguages: List<String> = listOf(
        "en", "es", "fr", "hi", "de", "pt", "ar", "ru", "nl", "uk", "it",
        "in", "ms", "zh", "ja", "bn", "th", "ko", "vi", "tr"
    )

    @JvmStatic
    val languageCodes: List<String>
        get() = supportedLanguages

    /**
     * Only the night bits of uiMode are compared, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
     * both give false. A null context throws NullPointerException at the !!.
     */
    @JvmStatic
    fun isNightMode(context: Context?): Boolean =
        (context!!.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    @JvmStatic
    fun isDarkMode(context: Context?): Boolean = isNightMode(context)

    @JvmStatic
    fun isDarkTheme(context: Context?): Boolean = isNightMode(context)

    /** Colours the status bar with the colour resource [colorRes]. */
    @JvmStatic
    fun setStatusBarColor(activity: Activity?, colorRes: Int) {
        // A null activity throws at the !!. colorRes is resolved through ContextCompat.getColor,
        // so it must name a colour resource.
        activity!!.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    @JvmStatic
    fun applyStatusBarColor(activity: Activity?, colorRes: Int) = setStatusBarColor(activity, colorRes)

    @JvmStatic
    fun applyTheme(activity: Activity?, colorRes: Int) = setStatusBarColor(activity, colorRes)
}
