/*
 * Keeps the instructions screen's step dots, next-button label and tab selection in step with the
 * selected pager page. Pages 0 to 3 form a four-dot set, with dots 1 to 4 shown and one of them
 * active. Pages 4 to 6 form a three-dot set: dot 4 is hidden and dots 1 to 3 are reused, so page 4
 * marks dot 1, page 5 marks dot 2 and page 6 marks dot 3. Dots 5 to 7 are hidden on every handled
 * page. Only onPageSelected does any work; the scroll callbacks are empty.
 */
package app.guest

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.jaldalix.familytracker.gps.locationtracker.forandroid.R
import com.jaldalix.familytracker.gps.locationtracker.forandroid.activity.InstructionsActivity

/**
 * Updates the step indicators and the next button of [InstructionsActivity]
 * for the selected page.
 */
class InstructionsPageChangeListener(
    val activity: InstructionsActivity
) : ViewPager.OnPageChangeListener {
    /**
     * Each branch sets every dot it touches outright, with no reliance on the previous page. The
     * result is the same whether the user swiped, or whether a setCurrentItem jump skipped pages.
     */
    override fun onPageSelected(position: Int) {
        // Positions outside 0 to 6 fall into the empty else. They leave the dots as they were, but
        // still update the button label and the tab below.
        when (position) {
            0 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_background)
                // Dot 4 is made visible again here. Coming back from the three-dot pages would
                // otherwise leave it hidden.
                activity.binding.vIndicatorStep4.visibility = View.VISIBLE
                activity.binding.vIndicatorStep4.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            1 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep4.visibility = View.VISIBLE
                activity.binding.vIndicatorStep4.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            2 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep4.visibility = View.VISIBLE
                activity.binding.vIndicatorStep4.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            // Page 3 is the last page of the four-dot set, so dot 4 is active.
            3 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep4.visibility = View.VISIBLE
                activity.binding.vIndicatorStep4.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            // Page 4 starts the second set: dot 1 is active again and dot 4 is hidden. Page 4 is
            // also the target of the jump made by ActivityClickListener action 0.
            4 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_background)
                // Dot 4's background is left as it was because the dot is hidden. Pages 0 to 3
                // reset that background when they show it again.
                activity.binding.vIndicatorStep4.visibility = View.GONE
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            // Page 5 marks the second dot of the three-dot set.
            5 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep4.visibility = View.GONE
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            // Page 6 marks the third and final dot.
            6 -> {
                activity.binding.vIndicatorStep1.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep2.setBackgroundResource(R.drawable.dot_background)
                activity.binding.vIndicatorStep3.setBackgroundResource(R.drawable.dot_acitve_background)
                activity.binding.vIndicatorStep4.visibility = View.GONE
                activity.binding.vIndicatorStep5.visibility = View.GONE
                activity.binding.vIndicatorStep6.visibility = View.GONE
                activity.binding.vIndicatorStep7.visibility = View.GONE
            }
            else -> {}
        }
        // The last page gets its own button label.
        if (position == 6) {
            // Any other position resets the label. For example, moving back from page 6 to page 5
            // turns the finish label back into next.
            activity.binding.btnNext.setText(R.string.instructions_finish)
        } else {
            activity.binding.btnNext.setText(R.string.next)
        }

        // Positions above 3 select the first tab and 3 or below select the second. For example,
        // page 4 calls selectFirstTab and page 3 calls selectSecondTab, so the tab always matches
        // the dot set on screen.
        if (position > 3) {
            activity.selectFirstTab()
        } else {
            activity.selectSecondTab()
        }
    }

    /**
     * Only the settled page matters here, so partial scroll positions and drag state changes are
     * ignored.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
}
