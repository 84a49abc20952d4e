/*
 * Handles a click on the satellite tab of the map-type dialog. It records satellite mode on
 * LocatorFragment and moves the selected look to the clicked tab. The tab views and labels are
 * passed in, so the same dialog's views are restyled in place.
 */
package app.click

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.locator.LocatorFragment
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

/**
 * The hybrid (satellite) tab of the map-type dialog, twin of TabSelectClickListener: selects the
 * satellite map and restyles the clicked tab, the other tab and both labels. The caller passes
 * [kind] 1 (the hybrid tab); nothing here depends on it.
 */
class TabSwitchClickListener(
    private val fragment: LocatorFragment,
    private val tabLayout: ConstraintLayout,
    private val otherLayout: ConstraintLayout?,
    private val normalTxt: TextView?,
    private val hybridTxt: TextView?,
    @Suppress("UNUSED_PARAMETER") kind: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only the flag changes here, as with the normal tab: the dialog's close button applies it.
        fragment.satelliteMode = true
        // If the activity's resources are null, the background is set to null instead of the tab
        // drawable.
        tabLayout.background = fragment.mainActivity.resources?.getDrawable(R.drawable.bottomsheet_tab_bg)
        // Resource 0 removes the other tab's background.
        otherLayout?.setBackgroundResource(0)
        // The clicked tab's label takes the primary colour, and the other tab's label takes the
        // secondary text colour.
        hybridTxt?.setTextColor(ContextCompat.getColor(fragment.mainActivity, R.color.colorPrimary))
        normalTxt?.setTextColor(ContextCompat.getColor(fragment.mainActivity, R.color.text2))
    }
}
