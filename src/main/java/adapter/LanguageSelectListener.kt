/*
 * Stores a tapped language row's index and label on LanguageActivity. LanguageAdapter calls it
 * after it has moved its own selectedIndex.
 */
package adapter

import com.jaldalix.familytracker.gps.locationtracker.forandroid.language.LanguageActivity

/** A row tap on the language list: the screen keeps the chosen row and label for Done. */
class LanguageSelectListener(val activity: LanguageActivity) {
    fun onLanguageSelected(index: Int, language: String) {
        activity.selectedIndex = index
        activity.selectedLanguage = language
    }
}
