package app.dashboard

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages are the fragments added, in add order. DeviceFragment adds registered devices at 0 and
 * add-new at 1.
 */
class DevicePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    private val fragments = ArrayList<Fragment>()

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun getItemCount(): Int = fragments.size

    fun clearFragments() {
        fragments.clear()
    }
}
