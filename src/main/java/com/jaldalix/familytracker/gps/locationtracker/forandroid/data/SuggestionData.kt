/*
 * A fixed array of eight names, exposed to Java as a static field through JvmField.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.data

/** Circle names offered when a circle is created. */
object SuggestionData {
    @JvmField
    val NAMES = arrayOf("Family", "Friends", "Home", "Work", "School", "Relatives", "Neighbours", "Team")
}
