/*
 * Resets the locator's map tab to the normal view on click. It clears satelliteMode, restores the
 * tab background and removes the indicator's background. It colours the primary label with
 * colorPrimary and the secondary label with text2.
 */
package app.locator

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R

class TabSelectClickListener(
    private val fragment: LocatorFragment,
    private val tabLayout: ConstraintLayout,
    private val indicatorLayout: ConstraintLayout?,
    private val primaryTxt: TextView?,
    private val secondaryTxt: TextView?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.satelliteMode = false
        tabLayout.background = fragment.usefulContext().resources?.getDrawable(R.drawable.bottomsheet_tab_bg)
        indicatorLayout?.setBackgroundResource(0)
        primaryTxt?.setTextColor(ContextCompat.getColor(fragment.usefulContext(), R.color.colorPrimary))
        secondaryTxt?.setTextColor(ContextCompat.getColor(fragment.usefulContext(), R.color.text2))
    }
}
