/*
 * Toggles the member screen's scroll-up button on every scroll event of the history list.
 */
package app.locator

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The member screen's history: the scroll-up button shows once the list has left its top. */
class UserListScrollListener(val fragment: UserLocationFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // canScrollVertically(-1) is false only at the very top, so the button hides there.
        fragment.scrollUpButton?.visibility = if (recyclerView.canScrollVertically(-1)) View.VISIBLE else View.GONE
    }
}
