/*
 * A Runnable that clears MainActivity.backPressCount, closing the window in which a further Back
 * press exits.
 */
package app.exit

import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity

/** Posted by MainActivity's back handler: once it runs, the next Back no longer exits. */
class ExitTimer(private val activity: MainActivity, private val type: Int) : Runnable {
    override fun run() {
        activity.backPressCount = 0
    }
}
