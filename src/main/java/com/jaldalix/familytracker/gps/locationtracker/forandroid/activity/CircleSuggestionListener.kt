/*
 * Handles a tap on a suggested circle name.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.widget.EditText
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/** A suggested name was tapped: it fills the name field and is shown as chosen. */
class CircleSuggestionListener(private val activity: CreateCircleActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        // A position outside the suggestions is ignored.
        val name = activity.suggestions.getOrNull(position) ?: return
        // Set before setText, so the text watcher sees that the text matches the chosen suggestion
        // and keeps it.
        activity.selectedIndex = position
        val field = activity.findViewById<EditText>(R.id.et_create_circle)
        field.setText(name)
        field.setSelection(name.length)
        activity.suggestionAdapter.notifyDataSetChanged()
    }
}
