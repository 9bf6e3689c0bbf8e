/*
 * Hosts a ViewPager2 with property, house rules and location fragments, plus three tab buttons
 * that select them. A tab tap only sets the pager item; the page change callback then calls
 * updateTabStyles, so the highlighted tab follows the page whether it changed by tap or by swipe.
 * The tab index values double as pager positions, which holds only while setupPager adds the
 * fragments in that order. showSaveSuccess shows a success message through BaseActivity's
 * showMessage.
 */
package com.evsato.premo.manage.propertyinfo

import android.os.Bundle
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import app.core.BaseActivity
import app.dashboard.DevicePagerAdapter
import app.location.info.HouseRulesFragment
import app.location.info.LocationInfoFragment
import app.location.info.PropertyInfoFragment
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_property_info.*

class PropertyInfoActivity : BaseActivity() {

    // These values equal the pager positions of the fragments added in setupPager; reordering the
    // addFragment calls breaks the mapping.
    private var propertyTabIndex = 0
    private val houseRulesTabIndex = 1
    private val locationTabIndex = 2

    private fun initTabClickListeners() {
        btn_tab_property_info.setOneClickListener {
            setPagerItem(propertyTabIndex)
        }
        btn_tab_house_rules.setOneClickListener {
            setPagerItem(houseRulesTabIndex)
        }
        btn_tab_location_info.setOneClickListener {
            setPagerItem(locationTabIndex)
        }
    }

    // Values other than the three indices are ignored, and the safe call skips the update when the
    // pager view is absent.
    private fun setPagerItem(buttonType: Int) {
        if (buttonType == propertyTabIndex) {
            // Setting currentItem fires onPageSelected, which restyles the tabs, so no styling is
            // done here.
            property_info_pager_view?.currentItem = propertyTabIndex
        } else if (buttonType == houseRulesTabIndex) {
            property_info_pager_view?.currentItem = houseRulesTabIndex
        } else if (buttonType == locationTabIndex) {
            property_info_pager_view?.currentItem = locationTabIndex
        }
    }

    // Each branch gives the chosen tab the selected background and dark text and the other two the
    // middle background and gray text. Only the first and last branches scroll the tab strip.
    private fun updateTabStyles(buttonType: Int) {
        if (buttonType == propertyTabIndex) {
            // Posting waits until queued layout work has run, so the scroll view has its size
            // before smoothScrollTo moves to its left coordinate.
            scroll.post {
                scroll.smoothScrollTo(
                    scroll.left,
                    0
                )
            }

            btn_tab_property_info.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_left_selected, null)
            btn_tab_house_rules.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.bg_property_mode_middle,
                null
            )
            btn_tab_location_info.background = ResourcesCompat.getDrawable(
                resources,
                R.drawable.bg_property_mode_middle,
                null
            )

            btn_tab_property_info.setTextColor(
                resources.getColor(
                    R.color.ninjaBlack_def,
                    null
                )
            )
            btn_tab_house_rules.setTextColor(
                resources.getColor(
                    R.color.michaelGray_def,
                    null
                )
            )
            btn_tab_location_info.setTextColor(
                resources.getColor(
                    R.color.michaelGray_def,
                    null
                )
            )
        } else if (buttonType == houseRulesTabIndex) {
            // The house rules tab reuses the same selected drawable as the other two tabs.
            btn_tab_house_rules.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_left_selected, null)
            btn_tab_property_info.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_middle, null)
            btn_tab_location_info.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_middle, null)

            btn_tab_house_rules.setTextColor(
                resources.getColor(
                    R.color.ninjaBlack_def,
                    null
                )
            )
            btn_tab_property_info.setTextColor(
                resources.getColor(
                    R.color.michaelGray_def,
                    null
                )
            )
            btn_tab_location_info.setTextColor(
                resources.getColor(
                    R.color.michaelGray_def,
                    null
                )
            )
        } else if (buttonType == locationTabIndex) {
            // Scrolls toward the scroll view's right coordinate so the location tab is brought
            // into view.
            scroll.post {
                scroll.smoothScrollTo(
                    scroll.right,
                    0
                )
            }
            btn_tab_location_info.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_left_selected, null)
            btn_tab_house_rules.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_middle, null)
            btn_tab_property_info.background =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_property_mode_middle, null)

            btn_tab_location_info.setTextColor(
                resources.getColor(
                    R.color.ninjaBlack_def,
                    null
                )
            )
            btn_tab_house_rules.setTextColor(
                resources.getColor(
                    R.color.michaelGray_def,
                    null
                )
            )
            btn_tab_property_info.setTextColor(
                resources.getColor(
                    R.color.michaelGray_def,
                    null
                )
            )
        }
    }

    private fun setupPager() {
        val adapter = DevicePagerAdapter(this)
        adapter.clearFragments()
        property_info_pager_view.adapter = adapter
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not rebuild the fragments.
        property_info_pager_view.offscreenPageLimit = 3

        property_info_pager_view.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The position passed here is compared against the tab indices, so a swipe
                // restyles the tabs the same way a tap does.
                updateTabStyles(position)
            }
        })

        adapter.addFragment(PropertyInfoFragment.newInstance())
        adapter.addFragment(HouseRulesFragment.newInstance())
        adapter.addFragment(LocationInfoFragment.newInstance())
        // Notifies once after all three fragments are added, so the pager builds its pages from
        // the complete list.
        adapter.notifyDataSetChanged()
    }

    // Public so that code holding this activity can show the saved-information message with the
    // success icon.
    fun showSaveSuccess() = showMessage(R.drawable.ic_success, getString(R.string.information_save))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_info)
        initTabClickListeners()
        // The tab listeners only call setPagerItem when tapped, so they are safe to register
        // before the pager has its adapter.
        setupPager()
    }
}
