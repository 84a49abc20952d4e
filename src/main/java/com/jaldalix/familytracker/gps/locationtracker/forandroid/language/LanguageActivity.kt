/*
 * Shows a list of language labels, saves the one the user picks and moves on to the next screen.
 * onCreate binds the views, relabels the first row to the device language and reads whether the
 * screen came from settings. It also reads the previously saved row index and label, then wires
 * the adapter and the buttons. saveLanguage stores the language code, applies the locale and
 * routes onward. From settings, both saving and going back lead away in one step. Otherwise both
 * go to MainActivity when a login flag is set, and to WelcomeActivity when it is not.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.language

import theme.ThemeUtils
import app.profile.LocaleManager
import app.profile.PrefsHelper
import app.ui.ActionClickDispatcher
import app.ui.ActionClickListener
import adapter.LanguageAdapter
import adapter.LanguageSelectListener

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.bclogic.pulsator4droid.library.PulsatorLayout

import com.jaldalix.familytracker.gps.locationtracker.forandroid.MyApplication
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.BaseActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.WelcomeActivity

@Suppress("OVERRIDE_DEPRECATION")
class LanguageActivity : BaseActivity() {
    lateinit var languageAdapter: LanguageAdapter
    var pulsatorLayout: PulsatorLayout? = null
    var backButton: ImageView? = null
    var doneButton: ImageView? = null
    var languageList: RecyclerView? = null
    var adContainer: FrameLayout? = null
    /**
     * onCreate replaces this with the stored "current_language" value.
     */
    var selectedLanguage: String? = "Default"
    /**
     * -1 means no row is chosen; onCreate overwrites it with the stored index, which is 0 when
     * nothing is stored.
     */
    var selectedIndex: Int = -1
    var isFromSettings = false
    /**
     * Must run after setContentView, because every lookup reads the inflated activity_language
     * layout.
     */
    fun init() {
        pulsatorLayout = findViewById(R.id.pulsatorLayout)
        backButton = findViewById(R.id.ivBack)
        doneButton = findViewById(R.id.ivFilter)
        languageList = findViewById(R.id.languageRecylerView)
        val languageLayout = findViewById<ConstraintLayout>(R.id.languageLayout)
        adContainer = findViewById(R.id.ad_container)
    }

    /**
     * A row's position is the index saved as "dl_language_new", so reordering or inserting entries
     * makes saved indices point at different languages; onCreate overwrites entry 0.
     */
    val languages: ArrayList<String> = arrayListOf(
        "Default",
        "English (USA)",
        "French (française)",
        "Spanish (Español)",
        "Arabic (العربية)",
        "Russian (Русский)",
        "Portuguese (Português)",
        "German (Deutsch)",
        "Italian (Italiano)",
        "Turkish (Türkçe)",
        "Japanese (日本語)",
        "Korean (한국어)",
        "Chinese (汉语)",
        "Malaysian (Melayu)",
        "Hindi (हिंदी)",
        "Bangla (বাংলা)",
        "Nederlands (Dutch)",
        "Ukrainian (українська)",
        "Thai (ไทย)",
        "Vietnamese (Tiếng Việt)"
    )

    /**
     * The code is written under "dl_language" in PrefsHelper and under "language_key" in the
     * locale manager's preferences. commit() writes synchronously, so the value is stored before
     * the next activity starts, and setLocale then applies it to this context.
     */
    fun saveLanguage(languageCode: String) {
        PrefsHelper.getInstance(this@LanguageActivity)
            .putString("dl_language", languageCode)
        pulsatorLayout?.stop()
        MyApplication.localeManager.sharedPreferences.edit().putString("language_key", languageCode).commit()
        LocaleManager.setLocale(this@LanguageActivity, languageCode)
        // From settings, MainActivity starts with NEW_TASK and CLEAR_TASK, so every screen still
        // built in the old locale is removed from the task.
        if (isFromSettings) {
            startActivity(Intent(this@LanguageActivity, MainActivity::class.java).apply {
                putExtra("is_First_Time_From_Splash", true)
                action = "InfoIntent"
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        } else {
            // Otherwise this is the first-run path: a set login flag leads to MainActivity, and an
            // unset one leads to WelcomeActivity, marked as not coming from settings.
            if (PrefsHelper.getInstance(this@LanguageActivity)
                    .getBoolean("login_flag_new")
            ) {
                startActivity(Intent(this@LanguageActivity, MainActivity::class.java))
                finish()
            } else {
                val intent = Intent(this@LanguageActivity, WelcomeActivity::class.java)
                intent.putExtra("is_from_settings", false)
                startActivity(intent)
                finish()
            }
        }
    }

    /**
     * super is not called, so back never just pops this screen. Outside settings it routes the
     * same way saveLanguage does. From settings it only finishes, leaving without applying a
     * language.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        pulsatorLayout?.stop()
        if (isFromSettings) {
            finish()
        } else {
            if (PrefsHelper.getInstance(this@LanguageActivity)
                    .getBoolean("login_flag_new")
            ) {
                startActivity(Intent(this@LanguageActivity, MainActivity::class.java))
                finish()
            } else {
                val intent = Intent(this@LanguageActivity, WelcomeActivity::class.java)
                intent.putExtra("is_from_settings", false)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        ThemeUtils.setStatusBarColor(this, R.color.light_grey_color)
        init()
        // Looks up the device-wide language from Resources.getSystem(), not this activity's
        // possibly overridden configuration, among the supported codes. For example, a device set
        // to "fr" gives "fr", while a code missing from ThemeUtils.languageCodes leaves locale
        // empty and falls back to "en".
        var locale = ""
        for (language: String in ThemeUtils.languageCodes) {
            if (language == Resources.getSystem().configuration.locale.language) {
                locale = Resources.getSystem().configuration.locale.language
                break
            }
        }
        if (locale.isEmpty()) {
            locale = "en"
        }

        // Maps the code to its list label, for example "fr" gives "French (française)"; a
        // supported code with no branch here yields "Default".
        val preSelectedLanguage = when (locale) {
            "en" -> {
                "English (USA)"
            }

            "fr" -> {
                "French (française)"
            }

            "es" -> {
                "Spanish (Español)"
            }

            "ar" -> {
                "Arabic (العربية)"
            }

            "ru" -> {
                "Russian (Русский)"
            }

            "pt" -> {
                "Portuguese (Português)"
            }

            "de" -> {
                "German (Deutsch)"
            }

            "it" -> {
                "Italian (Italiano)"
            }

            "tr" -> {
                "Turkish (Türkçe)"
            }

            "ja" -> {
                "Japanese (日本語)"
            }

            "ko" -> {
                "Korean (한국어)"
            }

            "zh" -> {
                "Chinese (汉语)"
            }

            "ms" -> {
                "Malaysian (Melayu)"
            }

            "hi" -> {
                "Hindi (हिंदी)"
            }

            "bn" -> {
                "Bangla (বাংলা)"
            }

            "nl" -> {
                "Nederlands (Dutch)"
            }

            "uk" -> {
                "Ukrainian (українська)"
            }

            "th" -> {
                "Thai (ไทย)"
            }

            "vi" -> {
                "Vietnamese (Tiếng Việt)"
            }

            else -> {
                "Default"
            }
        }
        // Row 0 is relabelled with the device language instead of "Default", so on a French device
        // the French label appears at both index 0 and index 2.
        languages[0] = preSelectedLanguage
        // Only the is_from_settings extra is read; without it the screen follows the first-run
        // routing.
        if (intent != null) {
            val bundle: Bundle? = intent.extras
            if (bundle != null) {
                isFromSettings = bundle.getBoolean("is_from_settings", false)
            }
        }

        pulsatorLayout?.start()
        backButton?.setOnClickListener(ActionClickDispatcher(this, ActionClickDispatcher.TYPE_LANGUAGE_BACK))
        // Done saves the selected row (label and index, which this screen reads back next time)
        // and its language code, then goes on as saveLanguage says.
        doneButton?.setOnClickListener(ActionClickListener(this, 7))
        // The saved index from "dl_language_new" (0 when absent) sets both the checked row and the
        // scroll target.
        selectedIndex =
            PrefsHelper.getInstance(this@LanguageActivity)
                .sharedPreferences.getInt("dl_language_new", 0)
        selectedLanguage =
            PrefsHelper.getInstance(this@LanguageActivity)
                .getString("current_language")

        languageList?.layoutManager = LinearLayoutManager(this)

        languageAdapter = LanguageAdapter()
        languageAdapter.context = this
        languageAdapter.languages = languages
        languageAdapter.listener = LanguageSelectListener(this)
        languageAdapter.selectedIndex = selectedIndex

        languageList?.adapter = languageAdapter

        // Scrolls only for a non-negative index not above the list size; for example, index 5 with
        // 20 rows scrolls to row 5.
        if (selectedIndex >= 0) {
            if (languageAdapter.languages?.size!! >= selectedIndex) {
                languageList?.smoothScrollToPosition(selectedIndex)
            }
        }

        // Only a stored -1 reaches this branch, which maps it to defaultIndex. The adapter already
        // received the original value above, so only later reads of selectedIndex see the change.
        if (selectedIndex == -1) {
            selectedIndex = defaultIndex
        }

        languageList?.adapter = languageAdapter
    }

    companion object {
        /**
         * This is the row used when the stored index is -1: index 0, the device-language row.
         */
        const val defaultIndex = 0
    }
}
