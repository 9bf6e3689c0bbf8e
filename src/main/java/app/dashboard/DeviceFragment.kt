/*
 * Hosts a two-page device screen: a ViewPager2 whose first page lists registered devices and whose
 * second adds new ones, with two text tabs above it kept in step with the pager. onCreate reads
 * the optional mode argument. onViewCreated then builds both page fragments, wires the tab clicks
 * and fills the pager, and opens the add page when the mode is "add". Tab clicks and swipes both
 * go through selectTab, which restyles the tabs and moves the pager, and checks first that the
 * current property has a hub before opening the add page. Outside events reach the
 * registered-devices page through forwardCall.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import app.adapter.AddNewDeviceFragment
import app.adapter.RegisteredDeviceFragment
import app.core.BaseFragment
import com.evsato.premo.R.id as ViewIds
import app.database.CacheStore
import app.guest.events.HubEventFlag
import app.guest.events.HubEventListener
import com.evsato.premo.R

class DeviceFragment : BaseFragment() {
    /**
     * Tab indices double as pager positions, so they must match the order in which setupPager adds
     * the pages.
     */
    private val registeredTabIndex = 0
    private val addTabIndex = 1
    private var deviceTypeHelper: PropertyListAdapter? = null
    /**
     * Holds the result of the last hub check; only checkHardwareSetup reads or writes it.
     */
    private var isSetupComplete: Boolean = true

    /**
     * Both page fragments stay null until setupTabClicks runs in onViewCreated.
     */
    private var deviceManager: RegisteredDeviceFragment? = null
    private var hubManager: AddNewDeviceFragment? = null

    private var callback: HubEventListener? = null
    private var fragmentMode: String? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_device, container, false)
        // Returning true consumes the touch sequence on the root view, and each touch is reported
        // to whatever listener is set at that moment.
        view.setOnTouchListener { _, _ ->
            callback?.onEvent(HubEventFlag.FRAGMENT_TOUCH, null)
            true
        }
        return view
    }

    /**
     * Only rename and remove results and UPDATE are passed to the registered-devices page; every
     * other flag is dropped. This must not be called before onViewCreated has created that page.
     */
    fun forwardCall(callType: HubEventFlag) {
        when (callType) {
            HubEventFlag.DEVICE_RENAME_SUCCESS,
            HubEventFlag.DEVICE_RENAME_FAIL,
            HubEventFlag.DEVICE_REMOVE_SUCCESS,
            HubEventFlag.DEVICE_REMOVE_FAIL,
            -> {
                deviceManager!!.handleCallType(callType)
            }

            HubEventFlag.UPDATE -> {
                deviceManager!!.handleCallType(callType)
            }

            else -> Unit
        }
    }

    /**
     * Call this before the view is created: setupTabClicks hands the value to the
     * registered-devices page only once, while the touch listener reads the field on every touch.
     */
    fun setCallback(callback: HubEventListener) {
        this.callback = callback
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupTabClicks must run first because it creates the fragments that setupPager adds.
        setupTabClicks()
        setupPager()

        // For example, newInstanceWithMode("add") stores "add" under "frag", onCreate copies it
        // here, and the screen opens on the add page if the hub check passes.
        if (fragmentMode == "add") {
            selectTab(addTabIndex)
        }
    }

    private fun setupPager() {
        val adapter = DevicePagerAdapter(this)

        requireView().findViewById<ViewPager2>(ViewIds.pager_view).apply {
            this.adapter = adapter
            // Swiping also routes through selectTab, so swiped pages get the same tab styling and
            // checks as clicked tabs.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    selectTab(position)
                }
            })
        }
        // The pager already holds the adapter when the pages are added, so notifyDataSetChanged
        // makes it pick up the two pages.
        adapter.clearFragments()
        adapter.addFragment(deviceManager!!)
        adapter.addFragment(hubManager!!)
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTabClicks() {
        deviceManager = RegisteredDeviceFragment.newInstance()
        deviceManager!!.setCallback(callback)
        hubManager = AddNewDeviceFragment.newInstance()

        requireView().findViewById<TextView>(ViewIds.btn_tab_registered_devices).apply {
            setOneClickListener { selectTab(registeredTabIndex) }
        }

        requireView().findViewById<TextView>(ViewIds.btn_tab_add_new_devices).apply {
            setOneClickListener { selectTab(addTabIndex) }
        }
    }

    /**
     * A request for the add page with no hub leaves the tabs and the current page unchanged; any
     * other index does nothing.
     */
    private fun selectTab(buttonType: Int) {
        when {
            buttonType == registeredTabIndex -> {
                setRegisteredTabSelected()
                requireView().findViewById<ViewPager2>(ViewIds.pager_view)?.setCurrentItem(registeredTabIndex)
                // Each switch to the registered page asks it to refresh.
                deviceManager!!.handleCallType(HubEventFlag.UPDATE)
            }

            buttonType == addTabIndex && checkHardwareSetup() -> {
                setAddTabSelected()
                requireView().findViewById<ViewPager2>(ViewIds.pager_view)?.setCurrentItem(addTabIndex)
            }
        }
    }


    /**
     * An empty hub id for the current property turns off swiping and shows the setup message.
     * A hub id that is present again turns swiping back on and lets later checks pass.
     */
    private fun checkHardwareSetup(): Boolean {
        // Looks up the current property, builds its hub from the property id and tests the hub's
        // id.
        if (CacheStore.buildZHub(CacheStore.getCurrentProperty(requireContext()).id).id.isEmpty()) {
            requireView().findViewById<ViewPager2>(ViewIds.pager_view).isUserInputEnabled = false
            showMessage(requireActivity(), R.drawable.ic_fail_gray, getString(R.string.start_hardware_setup))
            isSetupComplete = false
        } else {
            requireView().findViewById<ViewPager2>(ViewIds.pager_view).isUserInputEnabled = true
            isSetupComplete = true
        }
        return isSetupComplete
    }

    /**
     * The selected tab gets the dark background and dark text, and the other tab gets the light
     * background and light text; setAddTabSelected applies the same pair the other way round.
     */
    private fun setRegisteredTabSelected() {
        requireView().findViewById<TextView>(ViewIds.btn_tab_add_new_devices).apply {
            background = ResourcesCompat.getDrawable(requireContext().resources, R.drawable.guest_light_corner_small, null)
        }

        requireView().findViewById<TextView>(ViewIds.btn_tab_registered_devices).apply {
            background =
                ResourcesCompat.getDrawable(requireContext().resources, R.drawable.guest_dark_corner_small, null)
        }

        requireView().findViewById<TextView>(ViewIds.btn_tab_add_new_devices).apply {
            setTextColor(requireContext().resources.getColor(R.color.michaelGray_white, null))
        }

        requireView().findViewById<TextView>(ViewIds.btn_tab_registered_devices).apply {
            setTextColor(requireContext().resources.getColor(R.color.ninjaBlack_def, null))
        }
    }

    private fun setAddTabSelected() {
        requireView().findViewById<TextView>(ViewIds.btn_tab_add_new_devices).apply {
            background = ResourcesCompat.getDrawable(requireContext().resources, R.drawable.guest_dark_corner_small, null)
        }

        requireView().findViewById<TextView>(ViewIds.btn_tab_registered_devices).apply {
            background =
                ResourcesCompat.getDrawable(requireContext().resources, R.drawable.guest_light_corner_small, null)
        }

        requireView().findViewById<TextView>(ViewIds.btn_tab_add_new_devices).apply {
            setTextColor(requireContext().resources.getColor(R.color.ninjaBlack_def, null))
        }
        requireView().findViewById<TextView>(ViewIds.btn_tab_registered_devices).apply {
            setTextColor(requireContext().resources.getColor(R.color.michaelGray_white, null))
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(): DeviceFragment {
            return DeviceFragment()
        }

        @JvmStatic
        fun newInstanceWithMode(param1: String): DeviceFragment {
            return DeviceFragment().apply {
                arguments = Bundle().apply {
                    putString("frag", param1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onViewCreated, so the mode is known by the time the first tab is
        // chosen.
        arguments?.let {
            fragmentMode = it.getString("frag")
        }
    }
}
