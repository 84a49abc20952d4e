/*
 * Carries no data of its own beyond each constant's name and ordinal.
 */
package app.profile

/** The app's theme choices: light, dark, or as the system is set. */
enum class ThemeMode {
    DAY,
    NIGHT,
    SYSTEM
}
