/*
 * Hosts two pages, property detail and house rules, in a ViewPager2 with two tab buttons. A tab
 * click (showTab) and a swipe (displayPage, from the page callback) both restyle the buttons, move
 * the pager and reload the chosen child's data. initTabButtons creates the child fragments, and it
 * must run before setupPager adds them to the adapter. Touches that reach the root view are
 * consumed and reported as EventFlag.PROPERTY to the listener given through setCallback.
 */
package app.guest.property

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.dashboard.DevicePagerAdapter
import app.guest.property.event.EventFlag
import app.guest.property.event.EventFlagListener
import com.evsato.premo.R

class GuestPropertyTabsFragment : BaseFragment() {

    companion object {
        /**
         * These values are also pager positions: displayPage compares page positions against them,
         * and setupPager adds the detail page first and the rules page second.
         */
        private const val TAB_PROPERTY = 0
        private const val TAB_HOUSE_RULES = 1

        @JvmStatic
        fun newInstance(): GuestPropertyTabsFragment = GuestPropertyTabsFragment()
    }

    /**
     * Set in initTabButtons. The refresh methods use !!, so calling them before onViewCreated
     * throws.
     */
    private var propertyDetailFragment: GuestPropertyDetailFragment? = null
    private var houseRulesFragment: HouseRulesFragment? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_guest_property_info, container, false)
        // Returning true consumes every touch that reaches the root. The callback is null-safe, so
        // touches before setCallback are dropped.
        view.setOnTouchListener { _, _ ->
            tabCallback?.onFlagEvent(EventFlag.PROPERTY, null)
            true
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initTabButtons()
        setupPager()
    }

    private fun initTabButtons() {
        // New child instances are made on every view creation, replacing the earlier ones.
        propertyDetailFragment = GuestPropertyDetailFragment.newInstance()
        houseRulesFragment = HouseRulesFragment.newInstance()
        requireView().findViewById<TextView>(ViewIds.btn_tab_property_info).setOneClickListener {
            showTab(TAB_PROPERTY)
        }
        requireView().findViewById<TextView>(ViewIds.btn_tab_house_rules).setOneClickListener {
            showTab(TAB_HOUSE_RULES)
        }
    }

    private fun setupPager() {
        // The adapter is cleared before the two pages are added, so it holds exactly these two, in
        // tab order.
        val adapter = DevicePagerAdapter(this).also {
            it.clearFragments()
        }
        requireView().findViewById<ViewPager2>(ViewIds.pager_view).also {
            it.adapter = adapter
            // A limit of 2 keeps both pages alive once they are created, so a refresh can reach
            // either child's view.
            it.offscreenPageLimit = 2
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    displayPage(position)
                }
            })
        }
        adapter.addFragment(propertyDetailFragment!!)
        adapter.addFragment(houseRulesFragment!!)
        adapter.notifyDataSetChanged()
    }

    private fun showTab(type: Int) {
        when (type) {
            TAB_PROPERTY -> {
                highlightPropertyTab()
                // When the page changes, setting currentItem also fires onPageSelected, so
                // displayPage restyles and refreshes a second time. When the page is already
                // showing, only this click path refreshes.
                requireView().findViewById<ViewPager2>(ViewIds.pager_view)?.also {
                    it.currentItem = 0
                }
                // Each selection reloads the page's data from the cache instead of reusing the
                // earlier bind.
                refreshPropertyInfo()
            }
            TAB_HOUSE_RULES -> {
                highlightHouseRulesTab()
                requireView().findViewById<ViewPager2>(ViewIds.pager_view)?.also {
                    it.currentItem = 1
                }
                refreshHouseRules()
            }
        }
    }

    private fun displayPage(position: Int) {
        when (position) {
            TAB_PROPERTY -> {
                highlightPropertyTab()
                // Setting currentItem to the position that is already selected does not fire
                // onPageSelected again, so this cannot loop.
                requireView().findViewById<ViewPager2>(ViewIds.pager_view)?.also {
                    it.currentItem = 0
                }
                refreshPropertyInfo()
            }
            TAB_HOUSE_RULES -> {
                highlightHouseRulesTab()
                requireView().findViewById<ViewPager2>(ViewIds.pager_view)?.also {
                    it.currentItem = 1
                }
                refreshHouseRules()
            }
        }
    }

    // 선택된 탭 버튼 배경: R.drawable.bg_guest_tab_selected, 선택되지 않은 탭 버튼 배경: R.drawable.bg_guest_tab_unselected
    private fun highlightPropertyTab() {
        requireView().findViewById<TextView>(ViewIds.btn_tab_property_info).background = ResourcesCompat.getDrawable(resources, R.drawable.bg_guest_tab_selected, null)
        requireView().findViewById<TextView>(ViewIds.btn_tab_house_rules).background = ResourcesCompat.getDrawable(resources, R.drawable.bg_guest_tab_unselected, null)
        // The selected tab's text uses ninjaBlack_def and the other uses michaelGray_def;
        // highlightHouseRulesTab swaps them.
        requireView().findViewById<TextView>(ViewIds.btn_tab_property_info).setTextColor(resources.getColor(R.color.ninjaBlack_def, null))
        requireView().findViewById<TextView>(ViewIds.btn_tab_house_rules).setTextColor(resources.getColor(R.color.michaelGray_def, null))
    }

    private fun highlightHouseRulesTab() {
        requireView().findViewById<TextView>(ViewIds.btn_tab_property_info).background = ResourcesCompat.getDrawable(resources, R.drawable.bg_guest_tab_unselected, null)
        requireView().findViewById<TextView>(ViewIds.btn_tab_house_rules).background = ResourcesCompat.getDrawable(resources, R.drawable.bg_guest_tab_selected, null)
        requireView().findViewById<TextView>(ViewIds.btn_tab_property_info).setTextColor(resources.getColor(R.color.michaelGray_def, null))
        requireView().findViewById<TextView>(ViewIds.btn_tab_house_rules).setTextColor(resources.getColor(R.color.ninjaBlack_def, null))
    }

    /**
     * Delegates to the child. It throws if called before initTabButtons, and the child needs its
     * own view to load into.
     */
    fun refreshHouseRules() {
        houseRulesFragment!!.loadHouseRules()
    }

    /**
     * Rebinds the cached stay in the detail page, which throws if that page has no view yet.
     */
    fun refreshPropertyInfo() {
        propertyDetailFragment!!.loadReservation()
    }

    private var tabCallback: EventFlagListener? = null
    /**
     * Stores the listener for root touches, replacing any listener set earlier.
     */
    fun setCallback(callback: EventFlagListener) {
        this.tabCallback = callback
    }
}
