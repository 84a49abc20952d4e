/*
 * The clicked view's context must be a MainActivity or the cast throws; page index 2 is chosen
 * with a smooth scroll.
 */
package app.locator

import android.view.View
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.MainActivity

/** The sheet's settings link: MainActivity's pager goes to the Settings page (the third). */
class SettingsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        (v.context as MainActivity).binding.viewPager.setCurrentItem(2, true)
    }
}
