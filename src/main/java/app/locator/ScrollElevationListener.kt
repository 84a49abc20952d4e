/*
 * Sets a header's elevation from the scroll position of a scroll view, reading both views from the
 * fragment that action selects. For each scroll it takes diff, the last child's height minus the
 * container's height, as the furthest offset and compares scrollY with 0 and with diff.
 */
package app.locator

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Action 0 must be paired with a FamilyCodeFragment and any other value with a
 * SettingsFragment, or the cast throws.
 */
class ScrollElevationListener(private val fragment: Fragment, private val action: Int) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Lifts the header while the content is scrolled away from its ends
        when (action) {
            0 -> {
                val f = fragment as FamilyCodeFragment
                val contentView = f.contentView
                val lastView = contentView?.getChildAt(contentView.childCount - 1)
                var diff = 0
                if (contentView != null && lastView != null) {
                    diff = lastView.height - contentView.height
                }
                // Example: a 1500-pixel child in a 1000-pixel view gives diff 500. At scrollY 200
                // elevation becomes 8; at scrollY 500, diffScroll is 0, so the last check drops it
                // back to 0. If either view is null, diff stays 0, so any positive scroll keeps
                // elevation 8.
                val diffScroll = diff - scrollY
                if (scrollY > 0) f.headerView?.elevation = 8f
                if (scrollY == 0) f.headerView?.elevation = 0f
                if (diffScroll == 0) f.headerView?.elevation = 0f
            }

            else -> {
                val f = fragment as SettingsFragment
                val contentView = f.settingsScroll
                val lastView = contentView?.getChildAt(contentView.childCount - 1)
                var diff = 0
                if (contentView != null && lastView != null) {
                    diff = lastView.height - contentView.height
                }
                val diffScroll = diff - scrollY
                if (scrollY > 0) f.shareRow?.elevation = 8f
                if (scrollY == 0) f.shareRow?.elevation = 0f
                if (diffScroll == 0) f.shareRow?.elevation = 0f
            }
        }
    }
}
