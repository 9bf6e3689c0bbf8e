/*
 * Serves ViewPager2 pages from a list of fragment instances that the caller fills, returning the
 * stored instance for each position.
 */
package app.dashboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class DevicePagerAdapter : FragmentStateAdapter {

    constructor(fa: FragmentActivity) : super(fa)

    /** Pages of a fragment's pager are its child fragments, and go with it. */
    constructor(fragment: Fragment) : super(fragment)

    private val fragments = ArrayList<Fragment>()

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * Pair this with notifyDataSetChanged once the list has been filled again.
     */
    fun clearFragments() {
        fragments.clear()
    }
}
