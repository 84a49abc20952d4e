/*
 * Serves ViewPager2 pages from the fragments list, which callers fill before the pager asks for
 * items; createFragment returns the stored instance, not a new one.
 */
package app.location

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentListAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
    val fragments: ArrayList<Fragment> = ArrayList<Fragment>()

    override fun getItemCount(): Int {
        return this.fragments.size
    }

    override fun createFragment(position: Int): Fragment = fragments[position]
}
