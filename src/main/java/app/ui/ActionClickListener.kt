/*
 * Handles clicks for several screens in one listener: the login button, instruction and main
 * pagers, the tutorial, the welcome card, family-code sharing, language choice and dialog
 * dismissal. The listener keeps no state of its own. Progress is read from and written back to the
 * target, such as the tutorial's step counter or the pager's current item, so repeated clicks on
 * the same view move through a sequence. Several branches log an analytics event before doing
 * their work. Some branches also start other screens, and those screens can later be handled by
 * this same listener with another type.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Toast
import app.guest.login
import app.locator.FamilyCodeFragment
import app.profile.PrefsHelper
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.GuestLogin
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InstructionsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.LocateGuideActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.WelcomeActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity
import com.zipoapps.premiumhelper.PremiumHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.ThemeUtils

/**
 * Shared click listener: `type` selects the branch and `target` must be the class that branch
 * casts to. A mismatch throws ClassCastException on the click, not when the listener is built. A
 * type not matched below does nothing.
 */
class ActionClickListener(
    val target: Any,

    val type: Int
) : View.OnClickListener {


    /**
     * Each branch casts the target only when it runs. Reading a field such as step or
     * isFromSettings therefore always sees its value at the moment of the click, not at
     * construction.
     */
    override fun onClick(v: View) {
        when (type) {
            1 -> {
                val activity = target as GuestLogin
                // Without a connection, only the no-internet dialog is shown and no analytics
                // event is logged.
                if (UserUtils.isNetworkConnected(activity)) {
                    UserUtils.logAnalyticsEvent(
                        activity,
                        "OnGetStartedButtonClicked",
                        "When user click on get started to log into the app"
                    )
                    // The coroutine runs on a fresh IO scope with no parent job, so the click
                    // returns at once. Nothing here cancels the coroutine if the activity is
                    // destroyed.
                    CoroutineScope(Dispatchers.IO).launch { activity.login() }
                } else {
                    UserUtils.showNoInternetDialog(activity)
                }
            }

            2 -> {
                val activity = target as InstructionsActivity
                // Pages 0 to 5 advance by one per click. On page 6 or later, the screen closes
                // instead. For example, a click on page 5 moves to page 6, and the next click
                // finishes the activity.
                if (activity.binding.viewPager.getCurrentItem() >= 6) {
                    UserUtils.logAnalyticsEvent(
                        activity,
                        "OnInstructionsFinish",
                        "When User finishes instructions"
                    )
                    activity.finish()
                } else {
                    UserUtils.logAnalyticsEvent(
                        activity,
                        "OnInstructionsProceed",
                        "When User moves to next instructions"
                    )
                    // Passing false jumps to the next page without a smooth scroll animation.
                    activity.binding.viewPager.setCurrentItem(activity.binding.viewPager.getCurrentItem() + 1, false)
                }
            }

            3 -> {
                val activity = target as LocateGuideActivity
                UserUtils.logAnalyticsEvent(
                    activity,
                    "OnTutorialsProceed",
                    "When User view all tutorials"
                )
                // The comparison is exact and case-sensitive. Any other userType still logs the
                // event above but changes nothing. For "locate", a click at step N shows the
                // content for step N+1, and the click at step 4 leaves the tutorial.
                if (activity.userType == "locate") {
                    when (activity.step) {
                        1 -> {
                            // The step is raised before the views change, so the next click falls
                            // into the following branch. For example, step 1 becomes 2, and the
                            // screen shows the invite-code content.
                            activity.step++
                            activity.binding.title.setText(activity.getString(2131952298))
                            activity.binding.subtitle.setText(activity.getString(2131952268))
                            // The full sentence and the part to emphasise are both read from
                            // resources. The third id is passed on as given, and the returned
                            // styled text replaces the plain hint.
                            val hint: SpannableStringBuilder = UserUtils.highlightSubstring(
                                activity,
                                // R.string.with_your_location_sharing
                                activity.getString(2131952353),
                                // R.string.highlight_location_sharing
                                activity.getString(2131951910),
                                2131099737
                            )
                            activity.binding.hint.setText(hint)
                            activity.binding.hint.setVisibility(View.VISIBLE)
                            // The theme is checked on every click, so the dark or light asset
                            // follows the mode in effect at that moment.
                            if (ThemeUtils.isDarkMode(activity)) {
                                activity.binding.animationView.setAnimation("invite_code_dark.json")
                            } else {
                                activity.binding.animationView.setAnimation("invite_code.json")
                            }
                            activity.binding.animationView.playAnimation()
                        }

                        2 -> {
                            activity.step++
                            activity.binding.title.setText(activity.getString(2131952299))
                            activity.binding.subtitle.setText(activity.getString(2131952243))
                            val hint: SpannableStringBuilder = UserUtils.highlightSubstring(
                                activity,
                                // R.string.on_their_be_located_page
                                activity.getString(2131952130),
                                // R.string.highlight_be_located
                                activity.getString(2131951908),
                                2131099737
                            )
                            activity.binding.hint.setText(hint)
                            activity.binding.hint.setVisibility(View.VISIBLE)
                            if (ThemeUtils.isDarkMode(activity)) {
                                activity.binding.animationView.setAnimation("paste_code_dark.json")
                            } else {
                                activity.binding.animationView.setAnimation("paste_code.json")
                            }
                            activity.binding.animationView.playAnimation()
                        }

                        3 -> {
                            activity.step++
                            activity.binding.title.setText(activity.getString(2131951816))
                            activity.binding.subtitle.setText(activity.getString(2131951877))
                            // The hint is cleared and set to GONE so its space collapses on the
                            // final page. The action button gets new text for that last step.
                            activity.binding.hint.setText("")
                            activity.binding.hint.setVisibility(View.GONE)
                            activity.binding.actionButton.setText(activity.getString(2131951880))
                            if (ThemeUtils.isDarkMode(activity)) {
                                activity.binding.animationView.setAnimation("locate_member_dark.json")
                            } else {
                                activity.binding.animationView.setAnimation("locate_member.json")
                            }
                            activity.binding.animationView.playAnimation()
                        }

                        // The step is not raised here. Each further click repeats the same exit.
                        4 -> if (activity.isFromSettings) {
                            // RESULT_OK answers the startActivityForResult call made by the
                            // welcome branch below with request code 20.
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        } else {
                            UserUtils.logAnalyticsEvent(
                                activity,
                                "OnLoginScreenStarts",
                                "When User moves to login screen"
                            )
                            val intent = Intent(activity, GuestLogin::class.java)
                            // NEW_TASK together with CLEAR_TASK empties the existing back stack,
                            // so pressing back from the login screen does not return to the
                            // tutorial.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            activity.startActivity(intent)
                        }
                    }
                } else if (activity.userType == "BeLocated") {
                    // This path has one page fewer than "locate": the click at step 3 leaves the
                    // tutorial, and the invite-code page is skipped.
                    when (activity.step) {
                        1 -> {
                            activity.step++
                            activity.binding.title.setText(activity.getString(2131952297))
                            activity.binding.subtitle.setText(activity.getString(2131951925))
                            val hint1: SpannableStringBuilder = UserUtils.highlightSubstring(
                                activity,
                                // R.string.onto_your_be_located_page
                                activity.getString(2131952134),
                                // R.string.highlight_be_located
                                activity.getString(2131951908),
                                2131099737
                            )
                            activity.binding.hint.setText(hint1)
                            activity.binding.hint.setVisibility(View.VISIBLE)
                            if (ThemeUtils.isDarkMode(activity)) {
                                activity.binding.animationView.setAnimation("paste_code_dark.json")
                            } else {
                                activity.binding.animationView.setAnimation("paste_code.json")
                            }
                            activity.binding.animationView.playAnimation()
                        }

                        2 -> {
                            activity.step++
                            activity.binding.title.setText(activity.getString(2131951816))
                            activity.binding.subtitle.setText(activity.getString(2131952272))
                            activity.binding.hint.setText("")
                            activity.binding.hint.setVisibility(View.GONE)
                            activity.binding.actionButton.setText(activity.getString(2131951880))
                            if (ThemeUtils.isDarkMode(activity)) {
                                activity.binding.animationView.setAnimation("locate_member_dark.json")
                            } else {
                                activity.binding.animationView.setAnimation("locate_member.json")
                            }
                            activity.binding.animationView.playAnimation()
                        }

                        // This is the same exit as step 4 of the "locate" path: a result for the
                        // settings caller, or a fresh login task otherwise.
                        3 -> if (activity.isFromSettings) {
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        } else {
                            UserUtils.logAnalyticsEvent(
                                activity,
                                "OnLoginScreenStarts",
                                "When User moves to login screen"
                            )
                            val intent = Intent(activity, GuestLogin::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            activity.startActivity(intent)
                        }
                    }
                }
            }

            4 -> {
                val activity = target as MainActivity
                // Moves to page 1 with a smooth scroll, whatever page is currently shown.
                activity.binding.viewPager.setCurrentItem(1, true)
            }

            5 -> {
                val activity = target as WelcomeActivity
                UserUtils.logAnalyticsEvent(
                    activity,
                    "OnLocateTutorialStarts",
                    "When User click on locate tutorial card to view tutorials"
                )
                val intent = Intent(activity, LocateGuideActivity::class.java)
                // The extras carry the mode that the tutorial branch above compares against, plus
                // the settings flag that decides how that tutorial exits.
                intent.putExtra("user_type", "locate")
                intent.putExtra("is_from_settings", activity.isFromSettings)
                // A result is requested only when the welcome screen came from settings. Otherwise
                // the tutorial ends by starting the login screen itself.
                if (activity.isFromSettings) {
                    activity.startActivityForResult(intent, 20)
                } else {
                    activity.startActivity(intent)
                }
            }

            6 -> {
                val fragment = target as FamilyCodeFragment
                val code: String? = fragment.familyCode()
                // A null code stops the branch after a toast, so no share intent is built.
                if (code == null) {
                    Toast.makeText(
                        fragment.hostContext(),
                        fragment.getString(2131952264),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    try {
                        UserUtils.logAnalyticsEvent(
                            fragment.hostContext(),
                            "OnFamilyCodeShareUsingWhatsapp",
                            "When user import contact to share code with others using whatsapp"
                        )
                        // This is a plain-text ACTION_SEND restricted to the package set below, so
                        // no app chooser appears. If that package is missing, startActivity
                        // throws, and the catch shows the second toast.
                        val whatsappIntent = Intent("android.intent.action.SEND")
                        whatsappIntent.setPackage("com.whatsapp")
                        whatsappIntent.putExtra("android.intent.extra.TEXT", code)
                        whatsappIntent.setType("text/plain")
                        fragment.startActivity(whatsappIntent)
                        // This line is reached only if startActivity did not throw.
                        PremiumHelper.getInstance().ignoreNextAppStart()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(
                            fragment.hostContext(),
                            fragment.getString(2131952349),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            7 -> {
                val activity = target as LanguageActivity
                UserUtils.logAnalyticsEvent(
                    activity,
                    "OnLanguageChangeDone",
                    "When User change language on language screen"
                )
                // Index 0 stores an empty string under current_language. Any other index stores
                // selectedLanguage, which must then be non-null or the !! throws.
                if (activity.selectedIndex != 0) {
                    val prefs = PrefsHelper.getInstance(activity)
                    prefs.putString("current_language", activity.selectedLanguage!!)
                } else {
                    val prefs = PrefsHelper.getInstance(activity)
                    prefs.putString("current_language", "")
                }
                val prefs = PrefsHelper.getInstance(activity)
                // The chosen index is also saved, as an Int under dl_language_new, separately from
                // the name stored above.
                if (prefs != null) {
                    val selIndex: Int = activity.selectedIndex
                    prefs.prefs.edit().putInt("dl_language_new", selIndex).apply()
                }
                // Only an exact display-name match yields a code. For example, "German (Deutsch)"
                // gives "de". Indonesian maps to "in", the older Java language code. A null or
                // unlisted name gives null.
                val languageCode: String? = when (activity.selectedLanguage) {
                    "English (USA)" -> "en"
                    "Spanish (Español)" -> "es"
                    "French (française)" -> "fr"
                    "Hindi (हिंदी)" -> "hi"
                    "German (Deutsch)" -> "de"
                    "Portuguese (Português)" -> "pt"
                    "Arabic (العربية)" -> "ar"
                    "Russian (Русский)" -> "ru"
                    "Nederlands (Dutch)" -> "nl"
                    "Ukrainian (українська)" -> "uk"
                    "Italian (Italiano)" -> "it"
                    "Indonesia (Indonesian)" -> "in"
                    "Malaysian (Melayu)" -> "ms"
                    "Chinese (汉语)" -> "zh"
                    "Japanese (日本語)" -> "ja"
                    "Bangla (বাংলা)" -> "bn"
                    "Thai (ไทย)" -> "th"
                    "Korean (한국어)" -> "ko"
                    "Vietnamese (Tiếng Việt)" -> "vi"
                    "Turkish (Türkçe)" -> "tr"
                    else -> null
                }
                if (languageCode != null) {
                    activity.saveLanguage(languageCode)
                } else {
                    // No known selection: fall back to the system language when supported
                    val language: String = Resources.getSystem().configuration.locale.language
                    // For example, a system language of "fr" that appears in supportedLanguages is
                    // saved as is, while an unsupported one falls back to "en". Every path
                    // therefore calls saveLanguage exactly once.
                    if (language in ThemeUtils.supportedLanguages) {
                        activity.saveLanguage(language)
                    } else {
                        activity.saveLanguage("en")
                    }
                }
            }

            11 -> {
                val dialog = target as Dialog
                // The target must be the dialog itself. The click simply closes it.
                dialog.dismiss()
            }
        }
    }
}
