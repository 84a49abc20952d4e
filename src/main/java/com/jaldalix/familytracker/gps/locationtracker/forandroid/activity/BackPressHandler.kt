/*
 * Decides what back does on the sign-in screen from whether that screen is its task's root.
 */
package com.jaldalix.familytracker.gps.locationtracker.forandroid.activity

import android.app.Activity

/**
 * Back on the sign-in screen: opened over another screen (a guest signing in from home) it goes
 * back there; as the first screen it sends the app to the background, keeping the screen.
 */
object BackPressHandler {
    fun handle(activity: Activity) {
        // moveTaskToBack keeps the activity alive, while finish destroys it and shows the screen
        // underneath.
        if (activity.isTaskRoot) activity.moveTaskToBack(true) else activity.finish()
    }
}
