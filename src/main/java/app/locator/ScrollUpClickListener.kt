/*
 * Every instance scrolls the fragment's list smoothly to position 0 whatever its kind, and does
 * nothing while recyclerView is null.
 */
package app.locator

import android.view.View

/** The member screen's scroll-up button (kind 0): the history goes back to its top. */
class ScrollUpClickListener(val fragment: UserLocationFragment, val kind: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.recyclerView?.smoothScrollToPosition(0)
    }
}
