/*
 * Keeps CreateCircleActivity's chosen suggestion in step with the name field's text.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.text.Editable
import android.text.TextWatcher

/** A name typed other than the chosen suggestion un-chooses it. */
class CircleNameWatcher(private val activity: CreateCircleActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val index = activity.selectedIndex
        // An index of -1 means nothing is chosen, and getOrNull covers an index past the list.
        // Text equal to the suggestion keeps the choice, so the setText in
        // CircleSuggestionListener does not undo its own choice.
        if (index != -1 && activity.suggestions.getOrNull(index) != s.toString()) {
            activity.selectedIndex = -1
            activity.suggestionAdapter.notifyDataSetChanged()
        }
    }
}
