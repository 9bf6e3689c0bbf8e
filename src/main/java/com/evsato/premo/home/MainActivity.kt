package com.evsato.premo.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import app.dashboard.DashboardFragment
import app.dashboard.DeviceFragment
import app.dashboard.ManageFragment
import app.dashboard.PropertyListAdapter
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.data.model.hub.WeatherGroup
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.viewmodel.device.ZHubViewModel
import app.database.CacheStore
import app.guest.events.HubEventFlag
import app.guest.events.HubEventListener
import app.places.model.IdNamePair
import com.bumptech.glide.Glide
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.zhub.body.ZhubUpdateBodyModel
import com.evsato.premo.profile.ProfileActivity
import org.koin.android.ext.android.inject
import java.util.Locale

/**
 * Host home: the dashboard, devices and manage tabs of the current property, the property list
 * and the way to the profile.
 */
class MainActivity : BaseActivity() {

    // PropertyViewModel is one shared object, so it is looked up, not built per screen.
    private val propertyViewModel by inject<PropertyViewModel>()

    private var dashboardFragment: DashboardFragment? = null
    private var deviceFragment: DeviceFragment? = null

    private var isDashboardRequested = false
    private var isHubChangeRequested = false

    private lateinit var propertyAdapter: PropertyListAdapter

    /**
     * Every fragment reports touches on its root; they close the property list. Device and hub
     * results go to the devices tab.
     */
    private val fragmentListener = object : HubEventListener {
        override fun onEvent(flag: HubEventFlag, any: Any?) {
            when (flag) {
                HubEventFlag.FRAGMENT_TOUCH -> hidePropertyList()
                // The registered-devices list hands over the hub's group: its id in name, the new name in description.
                HubEventFlag.HUB_RENAME -> (any as WeatherGroup).let {
                    isHubChangeRequested = true
                    ZHubViewModel.updateZHub(it.name, ZhubUpdateBodyModel().apply { name = it.description })
                }
                HubEventFlag.HUB_REMOVE -> {
                    isHubChangeRequested = true
                    ZHubViewModel.deleteZHub((any as WeatherGroup).name)
                }
                else -> deviceFragment?.forwardCall(flag)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Observers first, so no result of the first request is missed.
        observeViewModels()
        setupViews()
        setupPropertyList()

        showTab(intent.getStringExtra(EXTRA_TAB) ?: "")
        showArrivalMessage()
    }

    override fun onResume() {
        super.onResume()
        // The profile picture may have changed in the profile screens.
        val imageUrl = CacheStore.currentUser?.imageUrl
        Glide.with(this)
            .load(imageUrl)
            .circleCrop()
            .placeholder(R.drawable.ic_person)
            .error(R.drawable.ic_person)
            .into(findViewById<ImageView>(R.id.img_profile))
    }

    override fun onDestroy() {
        super.onDestroy()
        propertyViewModel.dashboardResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    private fun setupViews() {
        // The property shown stays the current one for every screen until the host picks another.
        CacheStore.setCurrentProperty(CacheStore.getCurrentProperty(this).id, this)
        findViewById<TextView>(R.id.tv_group_select).text = CacheStore.getCurrentProperty(this).name

        findViewById<ViewGroup>(R.id.navigation_dashboard_layout).setOneClickListener { showDashboardFragment() }
        findViewById<ViewGroup>(R.id.navigation_device_layout).setOneClickListener {
            showDeviceFragment(DeviceFragment.newInstance())
        }
        findViewById<ViewGroup>(R.id.navigation_manage_layout).setOneClickListener { showManageFragment() }

        findViewById<ImageView>(R.id.img_profile).setOneClickListener { ProfileActivity.start(this) }

        findViewById<TextView>(R.id.tv_group_select).setOneClickListener {
            findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.VISIBLE
            propertyAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.btn_recyclerview_remove).setOneClickListener { hidePropertyList() }
    }

    private fun setupPropertyList() {
        propertyAdapter = PropertyListAdapter(View.OnClickListener { view ->
            // The adapter puts the tapped property's id in the view's tag.
            CacheStore.setCurrentProperty(view.tag as String, this)
            findViewById<TextView>(R.id.tv_group_select).text = CacheStore.getCurrentProperty(this).name
            hidePropertyList()
            showDashboardFragment()
        })
        val items = ArrayList<IdNamePair>()
        for (property in CacheStore.loadAllProperties()) {
            items.add(IdNamePair(property.id, property.name))
        }
        propertyAdapter.replaceItems(items)
        findViewById<RecyclerView>(R.id.list_property).adapter = propertyAdapter
    }

    private fun hidePropertyList() {
        findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.GONE
        findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.GONE
    }

    /**
     * The tab is named by its title, as the callers pass it; any other title opens the dashboard.
     */
    private fun showTab(tab: String) {
        when (tab) {
            getString(R.string.manage) -> showManageFragment()
            getString(R.string.registered_devices) -> showDeviceFragment(DeviceFragment.newInstance())
            getString(R.string.add_new_devices) -> showDeviceFragment(DeviceFragment.newInstanceWithMode("add"))
            else -> showDashboardFragment()
        }
    }

    private fun showArrivalMessage() {
        val pairingDevice = intent.getStringExtra(EXTRA_PAIRING_DEVICE)
        if (pairingDevice != null) {
            showMessage(
                R.drawable.ic_success,
                String.format(Locale.getDefault(), getString(R.string.main_device_paired), pairingDevice)
            )
        } else if (intent.getBooleanExtra(EXTRA_DEVICE_REMOVED, false)) {
            showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
        }
    }

    private fun selectNavigation(selected: Int) {
        for (id in arrayOf(R.id.navigation_dashboard_layout, R.id.navigation_device_layout, R.id.navigation_manage_layout)) {
            findViewById<ViewGroup>(id).alpha = if (id == selected) 1f else 0.5f
        }
    }

    private fun showDashboardFragment() {
        selectNavigation(R.id.navigation_dashboard_layout)
        deviceFragment = null
        val fragment = DashboardFragment.newInstance(CacheStore.getCurrentProperty(this).id)
        fragment.setCallback(fragmentListener)
        dashboardFragment = fragment
        replaceFragment(fragment)
        requestDashboard()
        // The weather at the property ("lat lon"), asked for as the guest home does; the answer goes to the cache.
        CacheStore.getCurrentProperty(this).gpsCoordinate?.split(" ")?.takeIf { it.size == 2 }?.let {
            UserViewModel.getWeatherInfo(it[0], it[1], "YOUR_WEATHER_API_KEY")
        }
    }

    private fun showDeviceFragment(fragment: DeviceFragment) {
        selectNavigation(R.id.navigation_device_layout)
        dashboardFragment = null
        // Set before the view exists: DeviceFragment hands it on when its pages are built.
        fragment.setCallback(fragmentListener)
        deviceFragment = fragment
        replaceFragment(fragment)
    }

    private fun showManageFragment() {
        selectNavigation(R.id.navigation_manage_layout)
        dashboardFragment = null
        deviceFragment = null
        val fragment = ManageFragment.newInstance()
        fragment.registerCallback(fragmentListener)
        replaceFragment(fragment)
    }

    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frameLayout, fragment)
            .commitNow()
    }

    private fun requestDashboard() {
        val propId = CacheStore.getCurrentProperty(this).id
        if (propId.isEmpty()) {
            return
        }
        // The view model outlives this screen: an answer kept from an earlier request must not be
        // taken for this one.
        propertyViewModel.dashboardResult.value = null
        if (propertyViewModel.responseFailedResult.value?.apiType == ApiAction.GET_PROPERTY_DASHBOARD) {
            propertyViewModel.responseFailedResult.value = null
        }
        isDashboardRequested = true
        showProgress(this)
        propertyViewModel.fetchPropertyDashboard(propId)
    }

    /**
     * The dashboard shows what the cache holds; the request has stored the answer there.
     */
    private fun refreshDashboard(code: Int) {
        val fragment = dashboardFragment ?: return
        if (fragment.view == null) {
            return
        }
        if (code == ResultCode.SUCCESS.value) {
            fragment.refreshDashboard()
            fragment.updateWeather()
        } else if (code == ResultCode.SUBSCRIPTION_EXPIRED.value) {
            fragment.showSubscriptionExpired()
        }
    }

    private fun observeViewModels() {
        // The hub request has updated the cache; the devices tab reloads from it.
        val hubChanged = Observer<Any> {
            if (isHubChangeRequested) {
                isHubChangeRequested = false
                deviceFragment?.forwardCall(HubEventFlag.UPDATE)
            }
        }
        ZHubViewModel.updateZHub.observe(this, hubChanged)
        ZHubViewModel.deleteZHub.observe(this, hubChanged)
        UserViewModel.weatherResult.observe(this, { dashboardFragment?.takeIf { it.view != null }?.updateWeather() })

        propertyViewModel.dashboardResult.observe(this, { result ->
            if (result != null && isDashboardRequested) {
                isDashboardRequested = false
                refreshDashboard(result.result.code)
            }
            dismissDialog()
        })

        propertyViewModel.responseFailedResult.observe(this, { failed ->
            if (failed != null && failed.apiType == ApiAction.GET_PROPERTY_DASHBOARD && isDashboardRequested) {
                isDashboardRequested = false
                refreshDashboard(failed.result.code)
            }
            dismissDialog()
        })
    }

    /**
     * A device of this kind is already registered: the plan holds one of each.
     */
    fun setSubscriptionName(name: String) {
        showMessage(
            R.drawable.ic_fail_gray,
            String.format(Locale.getDefault(), getString(R.string.main_device_in_plan), name)
        )
    }

    fun onGuestInviteSent() {
        showMessage(R.drawable.ic_success, getString(R.string.main_guest_invite_sent))
        requestDashboard()
    }

    fun onGuestInviteFailed() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.main_guest_invite_failed))
    }

    fun onAdjustCheckInFailed() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.main_adjust_check_in_failed))
    }

    companion object Launcher {
        private const val EXTRA_TAB = "tab"
        private const val EXTRA_DEVICE_REMOVED = "deviceRemoved"
        private const val EXTRA_PAIRING_DEVICE = "pairingDevice"

        /**
         * The home becomes the root of a new task, so back from it leaves the app.
         */
        private fun intent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }

        fun start(context: Context) {
            context.startActivity(intent(context))
        }

        /**
         * Opens the tab named by title; deviceRemoved tells that the device shown before is gone.
         */
        fun start(context: Context, title: String, deviceRemoved: Boolean) {
            context.startActivity(
                intent(context).putExtra(EXTRA_TAB, title).putExtra(EXTRA_DEVICE_REMOVED, deviceRemoved)
            )
        }

        fun startWithMessage(context: Context, title: String, deviceRemoved: Boolean) {
            start(context, title, deviceRemoved)
        }

        fun show(context: Context, title: String, deviceRemoved: Boolean) {
            start(context, title, deviceRemoved)
        }

        fun startWithTab(context: Context, tab: String) {
            context.startActivity(intent(context).putExtra(EXTRA_TAB, tab))
        }

        fun launch(context: Context) {
            start(context)
        }

        /**
         * Opens the tab named by title after pairingDevice has been added.
         */
        fun launch(context: Context, title: String, pairingDevice: String) {
            context.startActivity(
                intent(context).putExtra(EXTRA_TAB, title).putExtra(EXTRA_PAIRING_DEVICE, pairingDevice)
            )
        }
    }
}
