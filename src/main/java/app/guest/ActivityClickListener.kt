/*
 * Routes a click to one of five behaviours picked by the integer action given at construction,
 * casting host to the screen type that action expects. Actions 1 to 3 close their activity, and
 * action 0 jumps the instructions pager to its second set of pages. Action 4 builds and shows a
 * bottom dialog for choosing the map mode, and hands its views to two tab listeners and a close
 * listener. Any other action value does nothing.
 */
package app.guest

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.click.TabSwitchClickListener
import app.locator.DialogActionListener
import app.locator.LocatorFragment
import app.locator.TabSelectClickListener
import app.profile.UserUtils
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InstructionsActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.LocateGuideActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.PermissionTutorialActivity
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.WelcomeActivity

/**
 * Click handler shared by several screens; [action] selects which screen [host]
 * belongs to and what the click does there.
 */
class ActivityClickListener(val host: Any, val action: Int) : View.OnClickListener {
    /**
     * A host and action that do not match throw ClassCastException at the cast, before any other
     * work.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val self = host as InstructionsActivity
                // Nothing happens unless isStartSelected is set.
                if (self.isStartSelected) {
                    self.selectFirstTab()
                    // Page 4 is where InstructionsPageChangeListener starts the three-dot set and
                    // calls selectFirstTab. With smoothScroll false, the pager jumps there without
                    // animating through pages 1 to 3.
                    self.binding.viewPager.setCurrentItem(4, false)
                }
            }
            1 -> {
                val self = host as LocateGuideActivity
                self.finish()
            }
            2 -> {
                val self = host as PermissionTutorialActivity
                self.finish()
            }
            3 -> {
                val self = host as WelcomeActivity
                self.finish()
            }
            4 -> {
                // Map type picker: highlight the current mode and wire both tabs
                // and the close button.
                val self = host as LocatorFragment
                // The dialog is built on mainActivity, not on the fragment, so mainActivity must
                // be available when this click arrives.
                val dialog = UserUtils.createBottomDialog(self.mainActivity, R.layout.bottombar)
                // Every lookup and wiring step sits inside the try, so a failure is logged rather
                // than crashing the click.
                try {
                    // findViewById returns null for an id missing from the layout. The ?. calls
                    // below then skip that view, and the other views are still set up.
                    val normal = dialog.findViewById<ConstraintLayout>(R.id.normal)
                    val hybrid_con = dialog.findViewById<ConstraintLayout>(R.id.hybrid_con)
                    val normal_tv = dialog.findViewById<TextView>(R.id.normal_tv)
                    val hybrid_tv = dialog.findViewById<TextView>(R.id.hybrid_tv)
                    val close = dialog.findViewById<TextView>(R.id.close)

                    // The highlighted tab gets the map_tab_background drawable and white text.
                    // Passing 0 to setBackgroundResource clears the other tab's background, and
                    // that tab gets dark text. For example, satelliteMode true highlights
                    // hybrid_con.
                    if (self.satelliteMode) {
                        hybrid_con?.background =
                            self.mainActivity.resources?.getDrawable(R.drawable.map_tab_background)
                        normal?.setBackgroundResource(0)
                        normal_tv?.setTextColor(ContextCompat.getColor(self.mainActivity, R.color.black_text_color))
                        hybrid_tv?.setTextColor(ContextCompat.getColor(self.mainActivity, R.color.white))
                    } else {
                        normal?.background =
                            self.mainActivity.resources?.getDrawable(R.drawable.map_tab_background)
                        hybrid_con?.setBackgroundResource(0)
                        normal_tv?.setTextColor(ContextCompat.getColor(self.mainActivity, R.color.white))
                        hybrid_tv?.setTextColor(ContextCompat.getColor(self.mainActivity, R.color.black_text_color))
                    }

                    // Views are passed in the order normal, hybrid_con, normal_tv, hybrid_tv.
                    normal?.setOnClickListener(
                        TabSelectClickListener(
                            self,
                            normal,
                            hybrid_con,
                            normal_tv,
                            hybrid_tv
                        )
                    )

                    // The order here differs from the normal tab: hybrid_con comes before normal,
                    // and a trailing 1 is added.
                    hybrid_con?.setOnClickListener(
                        TabSwitchClickListener(
                            self,
                            hybrid_con,
                            normal,
                            normal_tv,
                            hybrid_tv,
                            1
                        )
                    )

                    // The close button gets the dialog itself, so its listener can act on this
                    // dialog instance.
                    close?.setOnClickListener(
                        DialogActionListener(dialog, self, 1)
                    )

                    // The isShowing check keeps show from being called on a dialog that is already
                    // visible.
                    if (!dialog.isShowing) dialog.show()

                } catch (e: Exception) {
                    // The log entry uses the fragment's TAG and the showMapTypeDialog prefix. A
                    // dialog that failed partway may be left with only some views wired.
                    Log.e(self.TAG, "showMapTypeDialog: " + e.message)
                }
            }
        }
    }
}
