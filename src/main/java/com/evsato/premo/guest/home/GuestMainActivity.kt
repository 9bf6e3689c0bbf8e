/*
 * Serves as the guest home screen: it shows the current reservation's property name, a secure-mode
 * switch, a drop-down list of the guest's reservations and three bottom tabs that swap fragments
 * into frameLayout. The current reservation and user come from CacheStore, while network work goes
 * through the UserViewModel. Each request sets its own is...Requested flag, and the LiveData
 * observers act on a result only while that flag is set, then clear it. Local "pushMessage"
 * broadcasts show an alert toast and trigger a reload. The switch is guarded by ignoreSwitchChange
 * and isSwitchInteractive, so that checking or unchecking it from code does not send a new
 * secure-mode request.
 */
package com.evsato.premo.guest.home

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.EventType
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.dialog.SecureModeDialog
import app.guest.property.GuestDashboardFragment
import app.guest.property.GuestPropertyAdapter
import app.guest.property.GuestPropertyTabsFragment
import app.guest.property.LocationTipsFragment
import app.guest.property.event.EventFlag
import app.guest.property.event.EventFlagListener
import com.evsato.premo.R
import com.evsato.premo.guest.profile.GuestProfileActivity
import com.evsato.premo.guest.welcome.WelcomeGuestActivity
import com.evsato.premo.sdk.api.model.guest.GuestInfoModel
import com.evsato.premo.sdk.api.model.guest.body.UserGuestSecureModeBodyModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

/**
 * 메인 화면
 */
class GuestMainActivity : BaseActivity() {


    private var isPropertyLoaded = false



    /**
     * Koin supplies this view model; its dashboard, secure-mode, weather and failure LiveData are
     * observed in observeViewModels and released in unobserveViewModels.
     */
    private val dashboardViewModel by viewModel<UserViewModel>()
    private val locationViewModel by viewModel<PropertyViewModel>()

    private val logTag = "GuestMainActivity"

    /**
     * Filled from the "guest" extra in setupViews. It is passed to each new dashboard fragment,
     * and onBackPressed uses it to decide whether back may leave the dashboard.
     */
    private var guestName = ""
    /**
     * Used when a secure-mode result succeeds and when one is reverted. On success the user
     * already moved the switch, so setting isChecked changes nothing and the listener does not
     * fire. Reverting callers set isSwitchInteractive to false first, so the listener skips that
     * one change.
     */
    private fun setNormalUi() {
        applyNormalTheme()
        findViewById<Switch>(R.id.switch_access).isChecked = false

    }

    private fun setSecureModeOnUi() {
        applyAlertTheme()
        findViewById<Switch>(R.id.switch_access).isChecked = true
    }


    /**
     * isSwitchInteractive must be true when the result arrives, or the secureModeResult observer
     * ignores the outcome apart from clearing its flag.
     */
    private fun requestSecureModeOff() {
        isSwitchInteractive = true
        requestSecureMode(0)
    }

    /**
     * Checking the switch only opens this dialog; no request goes out until the dialog reports
     * "secure". Any other content turns the switch back off with isSwitchInteractive false, so the
     * listener skips that uncheck and does not call requestSecureModeOff. A null cached
     * reservation or property name throws here because of the !! operators.
     */
    private fun showSecurityModeDialog() {

        val reservation = CacheStore.getCurrentReservation(this)!!
        val propName = reservation.propName!!
        val modeDialog = SecureModeDialog.newInstance(propName)
        modeDialog.show(supportFragmentManager, "securityModeDialogFragment")
        modeDialog.setActionCallback { content ->

            when (content) {
                "secure" -> {
                    requestSecureMode(1)

                    isSwitchInteractive = true
                }

                else -> {
                    isSwitchInteractive = false
                    findViewById<Switch>(R.id.switch_access).isChecked = false
                }

            }
        }
    }


    /**
     * Kept so that onDestroy can cancel the delayed first load before it touches views or
     * fragments of a destroyed activity.
     */
    private var dashboardLoadJob: Job? = null
    /**
     * Each of these three flags is set just before its request and cleared by the matching
     * observer, so results from unrelated calls on the shared view model are ignored.
     */
    private var isDashboardRequested: Boolean = false
    private var isWeatherRequested: Boolean = false
    private var isPropertyRequested: Boolean = false
    /**
     * The switch listener acts only while this is true, and every listener call resets it to true.
     * Setting it to false before changing isChecked in code therefore suppresses exactly one
     * listener callback.
     */
    private var isSwitchInteractive: Boolean = true
    /**
     * Starts true, so the listener ignores changes and refreshFragmentsState skips syncing the
     * switch until setupSecureModeSwitch has finished. With no reservation, setupSecureModeSwitch
     * is never called and the flag stays true.
     */
    private var ignoreSwitchChange: Boolean = true
    /**
     * Holds the last requested mode, 1 for on and 0 for off. The result and failure observers use
     * it to pick the toast and the direction of a revert.
     */
    private var secureModeState = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_main)

        // getStringExtra returns null when the extra is absent; that is stored as an empty string.
        reservationId = intent.getStringExtra("reservId") ?: ""




        // setupPropertyList must run before setupViews, because it assigns the lateinit adapter
        // that the tv_group_select click handler in setupViews calls notifyDataSetChanged on.
        observeViewModels()
        setupPropertyList()


        setupViews()
        // Paired with the unregisterReceiver call in onDestroy.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(pushReceiver, IntentFilter("pushMessage"))

        val info = CacheStore.getCurrentReservation(this)
        // A cached reservation id shows the dashboard and loads data after the delay below.
        // Without one, the dashboard fragment is shown without any request, and setupViews has
        // already switched to the no-reservation layout.
        if (info.reservId != null) {
            // short delay before the first dashboard load
            dashboardLoadJob = GlobalScope.launch(Dispatchers.Main) {
                delay(200L)
                showDashboardFragment()
                loadDashboardDataForReservation()
            }
        } else {
            showDashboardFragment()
        }


    }

    /**
     * Cancels the delayed first load, detaches the observers and unregisters the push receiver, so
     * no callback reaches this activity after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        dashboardLoadJob?.cancel()
        unobserveViewModels()

        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver)

    }

    /**
     * Falls back to the alert_message string when pushMsg is null or empty. pushType is parsed as
     * an int and matched against six EventType values to choose an icon; any other number shows no
     * toast but still reloads. A missing or non-numeric pushType throws from the !! or from
     * parseInt, the exception is caught and printed, and neither a toast nor a reload happens.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                var msg = intent.getStringExtra("pushMsg")
                if (msg == null || msg.isEmpty()) {
                    msg = getString(R.string.alert_message)
                }

                val pushValue = intent.getStringExtra("pushType")
                val type = Integer.parseInt(pushValue!!)
                if (type == EventType.SMOKE_DETECTED_EMERGENCY.value) {
                    showMessage(R.drawable.ic_smoke_detected, msg)
                } else if (type == EventType.GAS_DETECTED_EMERGENCY.value) {
                    showMessage(R.drawable.ic_gas_detected, msg)
                } else if (type == EventType.CONTACT_SENSOR_OPENED_SECURITY.value) {
                    showMessage(R.drawable.ic_door_opened, msg)
                } else if (type == EventType.DOOR_LOCK_UNLOCKED_SECURITY.value) {
                    showMessage(R.drawable.ic_door_unlocked, msg)
                } else if (type == EventType.PIR_SENSOR_DETECTED_SECURITY.value) {
                    showMessage(R.drawable.ic_move_detected, msg)
                } else if (type == EventType.TAMPER_OPENED_EMERGENCY.value) {
                    showMessage(R.drawable.ic_tamper, msg)
                }
                loadDashboardDataForReservation()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on every resume, so a picture changed in GuestProfileActivity shows on return.
     * Placeholder and error both use ic_person, so a missing or failing URL ends on that icon.
     */
    override fun onResume() {
        super.onResume()
        val imageUrl = CacheStore.getCurrentUser()?.imageUrl

        com.bumptech.glide.Glide.with(this)
            .load(imageUrl)
            .centerCrop()
            .circleCrop()
            .error(R.drawable.ic_person)
            .placeholder(R.drawable.ic_person)
            .into(findViewById<ImageView>(R.id.img_profile))
    }

    /**
     * Back leaves the dashboard tab only when guestName is empty and is ignored otherwise. On the
     * other tabs, back falls through to the default behaviour.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentById(R.id.frameLayout) is GuestDashboardFragment) {
            val logMessage = "NO : $guestName"
            if (guestName.isEmpty()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Returns early for an empty reservation id, leaving ignoreSwitchChange as it was. The checked
     * state and theme are set from the cached secureMode before the listener is attached. Clearing
     * ignoreSwitchChange at the end arms both the listener and the switch sync in
     * refreshFragmentsState.
     */
    private fun setupSecureModeSwitch() {
        val reservId = CacheStore.getCurrentReservation(this).reservId!!
        if (reservId.isEmpty()) {
            return
        }
        val secureMode = CacheStore.getCurrentReservation(this).secureMode
        ignoreSwitchChange = true
        val logMessage = "secureMode : $secureMode "



        if (secureMode == 1) {
            applyAlertTheme()

        } else {
            applyNormalTheme()
        }

        findViewById<Switch>(R.id.switch_access).isChecked = secureMode == 1
        findViewById<Switch>(R.id.switch_access).setOnCheckedChangeListener(
            CompoundButton.OnCheckedChangeListener { _, isChecked ->
                val changeMessage = "secureMode setOnCheckedChangeListener $ignoreSwitchChange} $isSwitchInteractive ${isChecked}"
                if (ignoreSwitchChange) {
                    return@OnCheckedChangeListener
                }

                // Example: the user checks the switch while it is interactive, so the dialog opens
                // and the request waits for its answer. If the user unchecks it instead, mode 0 is
                // requested at once.
                if (isSwitchInteractive) {
                    if (isChecked) {
                        showSecurityModeDialog()
                    } else {
                        requestSecureModeOff()
                    }


                }
                isSwitchInteractive = true
            })
        ignoreSwitchChange = false
    }

    /**
     * applyNormalTheme and applyAlertTheme form a pair: the normal one uses the ic_main_top
     * header, the lock-off icon and the premoTiger status bar, and the alert one uses the red
     * header, the lock icon and the johnRed status bar.
     */
    private fun applyNormalTheme() {
        findViewById<ImageView>(R.id.main_top).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_main_top
            )
        )
        findViewById<ImageView>(R.id.small_lock).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_lock_off
            )
        )
        window.statusBarColor = ContextCompat.getColor(baseContext, R.color.premoTiger)
    }

    private fun applyAlertTheme() {
        findViewById<ImageView>(R.id.main_top).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_main_top_red
            )
        )
        findViewById<ImageView>(R.id.small_lock).setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_small_lock
            )
        )
        window.statusBarColor = ContextCompat.getColor(baseContext, R.color.johnRed)
    }

    private fun showContentCopiedToast() {
        val message = getString(R.string.content_copied)

        showMessage(R.drawable.ic_content, message)
    }


    /**
     * These toast helpers each pass one icon and one string resource to showMessage. The secure-on
     * and secure-off failure toasts share the gray failure icon.
     */
    private fun showSecureOffFailedToast() {
        val message = getString(R.string.toast_failed_to_off_security_mode)

        showMessage(R.drawable.ic_fail_gray, message)
    }


    private fun showSecureOnFailedToast() {
        val message = getString(R.string.toast_failed_to_set_security_mode)

        showMessage(R.drawable.ic_fail_gray, message)
    }


    private fun showRequestSuccessToast() {
        val message = getString(R.string.request_success)

        showMessage(R.drawable.ic_success, message)
    }

    /**
     * The property name is formatted into toast_security_mode_on with the default locale. A null
     * cached property name throws here.
     */
    private fun showSecureOnToast() {
        val message = String.format(
            Locale.getDefault(),
            getString(R.string.toast_security_mode_on),
            CacheStore.getCurrentReservation(this).propName!!
        )

        showMessage(R.drawable.ic_lock_img, message)
    }


    private fun showSecureOffToast() {


        val message = getString(R.string.toast_security_mode_off)

        showMessage(R.drawable.ic_lock_img, message)
    }

    /**
     * On API 23 and higher, the status bar background is drawn by the window and tinted
     * premoTiger. A null or empty reservation id switches to the no-reservation layout. Otherwise
     * the property name, the guest name and the secure switch are set up. The click handlers below
     * are registered in both cases.
     */
    private fun setupViews() {
        // 스테터스바 배경색 변경
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                statusBarColor = ContextCompat.getColor(baseContext, R.color.premoTiger)
            }
        }
        val reservationInfo = CacheStore.getCurrentReservation(this)


        val info = reservationInfo.reservId
        if (info == null || info.isNotEmpty() == false) {
            showNoReservation()
        } else {


            val tvPropName = findViewById<TextView>(R.id.tv_group_select)
            tvPropName.text = reservationInfo.propName

            if (intent.hasExtra("guest")) {
                guestName = intent.getStringExtra("guest").toString()
            }
            setupSecureModeSwitch()
        }




        findViewById<ConstraintLayout>(R.id.navigation_location_tips_layout).setOneClickListener {
            showLocationTipsFragment()
        }
        // Only the dashboard tab reloads data when selected; the other two tabs only swap
        // fragments, and their fragments load their own content.
        findViewById<ConstraintLayout>(R.id.navigation_dashboard_layout).setOneClickListener {
            showDashboardFragment()
            loadDashboardDataForReservation()
        }
        findViewById<ConstraintLayout>(R.id.navigation_property_info_layout).setOneClickListener {
            showPropertyInfoFragment()
        }

        // Opens the reservation list as an overlay above the other views. The list is built once
        // in setupPropertyList, and this call only redraws it.
        findViewById<TextView>(R.id.tv_group_select).setOneClickListener {

            findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_list_property).bringToFront()
            adapter.notifyDataSetChanged()
        }


        findViewById<TextView>(R.id.btn_recyclerview_remove).setOneClickListener {

            findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.GONE
        }

        findViewById<ImageView>(R.id.img_profile).setOneClickListener {
            GuestProfileActivity.launch(this)

        }
    }

    /**
     * gpsCoordinate is expected to hold latitude and longitude separated by one space. For
     * example, "37.5 127.0" gives lat "37.5" and lon "127.0". A value without a space leaves
     * gpsValue with one element, and reading gpsValue[1] throws IndexOutOfBoundsException.
     */
    private fun fetchWeather() {

        val reservationInfo = CacheStore.getCurrentReservation(this)
        if (reservationInfo != null && reservationInfo.gpsCoordinate != null) {
            val logMessage = "callWeatherInfo -> ${reservationInfo.gpsCoordinate}"
            val gpsValue = reservationInfo.gpsCoordinate!!.split(" ")
            val gpsLat = gpsValue[0]
            val gpsLong = gpsValue[1]
            fetchWeatherByCoordinates(gpsLat, gpsLong)
        }
    }


    /**
     * showDashboardFragment replaces this with a new instance each time. refreshFragmentsState and
     * the weather observer reach whichever instance is current through this field, and call it
     * only when it is attached.
     */
    private var dashboardFragment: GuestDashboardFragment =
        GuestDashboardFragment.newInstance()

    /**
     * The same listener is shared by all three tab fragments. A touch inside a fragment closes the
     * reservation list overlay, and all other flags are ignored.
     */
    private val fragmentListener = object : EventFlagListener {

        override fun onFlagEvent(flag: EventFlag, any: Any?) {
            when (flag) {

                EventFlag.FRAGMENT_TOUCH -> {
                    hidePropertyList()
                }
                else -> Unit
            }
        }
    }


    /**
     * selectDashboardTab, selectLocationTab and selectPropertyTab differ only in which tab gets
     * its highlighted drawable and full alpha. The other two tabs get their gray or plain drawable
     * and an alpha of 0.5.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun selectDashboardTab() {
        findViewById<TextView>(R.id.navigation_location_tips).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_gps_gray),
            null,
            null
        )
        findViewById<TextView>(R.id.home_text).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_dashboard_choice),
            null,
            null
        )
        findViewById<TextView>(R.id.navigation_property_info).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_home_gray),
            null,
            null

        )
        findViewById<ViewGroup>(R.id.navigation_property_info_layout).alpha = 0.5f
        findViewById<ViewGroup>(R.id.navigation_dashboard_layout).alpha = 1f
        findViewById<ViewGroup>(R.id.navigation_location_tips_layout).alpha = 0.5f
    }


    private var locationTipsFragment: LocationTipsFragment =
        LocationTipsFragment.newInstance()

    private var propertyInfoFragment: GuestPropertyTabsFragment =
        GuestPropertyTabsFragment.newInstance()

    /**
     * Read from the "reservId" extra only in onCreate and passed to every new dashboard fragment.
     * Picking another reservation from the list does not change it.
     */
    private var reservationId: String = ""

    /**
     * Runs after a successful dashboard response. Once setupSecureModeSwitch has armed the switch,
     * it re-applies the cached secureMode, with isSwitchInteractive false so the listener does not
     * send a request. It then reloads each tab fragment that is currently added.
     */
    private fun refreshFragmentsState() {

        if (!ignoreSwitchChange) {
            val secureMode = CacheStore.getCurrentReservation(this).secureMode
            isSwitchInteractive = false
            if (secureMode == 1) {
                applyAlertTheme()
                findViewById<Switch>(R.id.switch_access).isChecked = true
            } else {
                applyNormalTheme()
                findViewById<Switch>(R.id.switch_access).isChecked = false
            }
            // re-armed after the stay's mode is shown, so the next tap acts again
            isSwitchInteractive = true
        }
        val locationFragment = locationTipsFragment

        if (locationFragment?.isAdded == true) {
            locationFragment.loadLocationInfo()
        }

        val dashboard = dashboardFragment
        if (dashboard.isAttached()) {

            dashboard.loadWeather()
            dashboard.loadDashboard()
        }

        val propertyInfo = propertyInfoFragment
        if (propertyInfo?.isAdded == true) {
            propertyInfo.refreshPropertyInfo()
            propertyInfo.refreshHouseRules()
        }

    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun selectLocationTab() {
        findViewById<TextView>(R.id.navigation_location_tips).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_gps),
            null,
            null
        )
        findViewById<TextView>(R.id.home_text).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_dashboard),
            null,
            null
        )
        findViewById<TextView>(R.id.navigation_property_info).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_home_gray),
            null,
            null
        )
        findViewById<ViewGroup>(R.id.navigation_dashboard_layout).alpha = 0.5f
        findViewById<ViewGroup>(R.id.navigation_location_tips_layout).alpha = 1f
        findViewById<ViewGroup>(R.id.navigation_property_info_layout).alpha = 0.5f
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun selectPropertyTab() {
        findViewById<TextView>(R.id.navigation_location_tips).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_gps_gray),
            null,
            null
        )
        findViewById<TextView>(R.id.home_text).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_dashboard),
            null,
            null
        )
        findViewById<TextView>(R.id.navigation_property_info).setCompoundDrawablesWithIntrinsicBounds(
            null,
            ContextCompat.getDrawable(this, R.drawable.ic_premo_home),
            null,
            null
        )
        findViewById<ViewGroup>(R.id.navigation_dashboard_layout).alpha = 0.5f
        findViewById<ViewGroup>(R.id.navigation_property_info_layout).alpha = 1f
        findViewById<ViewGroup>(R.id.navigation_location_tips_layout).alpha = 0.5f
    }


    /**
     * Each show method builds a fresh fragment, so the previous tab's state is discarded. No
     * back-stack entry is added, so back never returns to a previous tab.
     */
    private fun showDashboardFragment() {
        selectDashboardTab()

        dashboardFragment = GuestDashboardFragment.newInstance(guestName, reservationId)
        dashboardFragment.setCallback(fragmentListener)
        replaceFragment(dashboardFragment, "guestdashboard")
    }

    private fun showLocationTipsFragment() {
        selectLocationTab()

        locationTipsFragment = LocationTipsFragment.newInstance()
        locationTipsFragment.setCallback(fragmentListener)
        replaceFragment(locationTipsFragment, "guestlocationtips")
    }


    private fun showPropertyInfoFragment() {
        selectPropertyTab()

        propertyInfoFragment = GuestPropertyTabsFragment.newInstance()
        propertyInfoFragment.setCallback(fragmentListener)
        replaceFragment(propertyInfoFragment, "guestpropertyinfo")
    }


    /**
     * commit() runs asynchronously, so the new fragment is not yet added when this returns. That
     * is why the refresh code checks isAdded or isAttached before calling into a fragment.
     */
    private fun replaceFragment(fragment: Fragment, tag: String) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.frameLayout, fragment, tag)
        transaction.commit()
    }


    /**
     * Every observer calls dismissDialog on each emission, including a null one, to close the
     * progress dialog opened by the request helpers.
     */
    private fun observeViewModels() {

        dashboardViewModel.guestDashboardResult.observe(this, { result ->
            if (result != null) {
                // The flag is cleared whatever the result code is. Only a SUCCESS code refreshes
                // the switch and the fragments.
                if (isDashboardRequested) {
                    if (result.result.code == ResultCode.SUCCESS.value) {
                        refreshFragmentsState()
                    }
                    isDashboardRequested = false
                }
            }
            dismissDialog()
        })

        dashboardViewModel.secureModeResult.observe(this, { result ->
            if (result != null) {
                // A result that arrives while isSwitchInteractive is false only clears the flag.
                // Example of a failure: the user unchecks the switch, so secureModeState is 0 and
                // the server rejects the request. The off-failure toast is shown, and
                // setSecureModeOnUi re-checks the switch while the listener is suppressed, so no
                // new request goes out.
                if (isPropertyRequested) {
                    isPropertyRequested = false
                    if (isSwitchInteractive) {
                        if (result.result.code == ResultCode.SUCCESS.value) {

                            if (secureModeState == 1) {
                                showSecureOnToast()
                                setSecureModeOnUi()
                            } else {
                                showSecureOffToast()
                                setNormalUi()
                            }


                        } else {

                            if (secureModeState == 1) {
                                showSecureOnFailedToast()
                                isSwitchInteractive = false
                                setNormalUi()
                            } else {
                                showSecureOffFailedToast()
                                isSwitchInteractive = false
                                setSecureModeOnUi()
                            }

                        }
                    }
                }
            }
            dismissDialog()
        })
        dashboardViewModel.weatherResult.observe(this, { result ->
            if (result != null) {
                if (isWeatherRequested) {

                    // The flag is cleared only when the dashboard fragment is attached. Otherwise
                    // it stays set, so the next weather result tries loadWeather again.
                    if (dashboardFragment.isAttached()) {
                        dashboardFragment.loadWeather()

                        isWeatherRequested = false
                    }
                }
            }
            dismissDialog()
        })

        // A failure that arrives while no secure-mode request is pending only dismisses the
        // progress dialog.
        dashboardViewModel.failureResult.observe(this, { responseFailedModel ->
            if (responseFailedModel != null) {
                val logMessage =
                    "responseFailedModel Data : ${responseFailedModel.statusCode} + ${responseFailedModel.message} + ${responseFailedModel.apiType}}"
                // A failure while a secure mode request is pending reverts the switch using
                // secureModeState.
                if (isPropertyRequested) {
                    isPropertyRequested = false
                    if (secureModeState == 1) {
                        showSecureOnFailedToast()
                        isSwitchInteractive = false
                        setNormalUi()
                    } else {
                        showSecureOffFailedToast()
                        isSwitchInteractive = false
                        setSecureModeOnUi()
                    }
                }
            }
            dismissDialog()
        })



    }

    /**
     * Also removes observers from propertyGetResult and guestReservationResult, which this
     * activity never observes; removeObservers on a LiveData with none registered does nothing.
     */
    private fun unobserveViewModels() {

        locationViewModel.propertyGetResult.removeObservers(this)
        dashboardViewModel.guestDashboardResult.removeObservers(this)
        dashboardViewModel.guestReservationResult.removeObservers(this)
        dashboardViewModel.secureModeResult.removeObservers(this)
        dashboardViewModel.weatherResult.removeObservers(this)
        dashboardViewModel.failureResult.removeObservers(this)
    }


    /**
     * The flag is set before the call so that the guestDashboardResult observer accepts the
     * response and closes the progress dialog opened here.
     */
    private fun requestDashboardData(userId: String, reservId: String) {
        isDashboardRequested = true
        showProgress(this)

        dashboardViewModel.getGuestDashboard(userId, reservId)
    }

    /**
     * secureModeState is recorded before the call, because both the result observer and the
     * failure observer read it to decide what to show. A null cached reservation id throws here.
     */
    private fun requestSecureMode(modeData: Int) {

        isPropertyRequested = true
        showProgress(this)
        secureModeState = modeData
        val reservationId = CacheStore.getCurrentReservation(this).reservId!!

        val secureModeBody = UserGuestSecureModeBodyModel().apply {
            this.mode = modeData
        }
        dashboardViewModel.updateGuestSecureMode(reservationId, secureModeBody)
    }

    /**
     * Sets the weather flag and opens a progress dialog; the coordinates are passed on as the
     * strings split from gpsCoordinate.
     */
    private fun fetchWeatherByCoordinates(lat: String, lon: String) {
        isWeatherRequested = true
        showProgress(this)
        dashboardViewModel.getWeatherInfo(lat, lon, "YOUR_WEATHER_API_KEY")
    }



    /**
     * The safe calls tolerate a layout without the scroll view or the empty-state view. The
     * dashboard tab stays enabled, while the location and property tabs are disabled and the
     * switch container is hidden.
     */
    private fun showNoReservation() {
        val scrollView = findViewById<ScrollView>(R.id.reservation_scrollview)
        scrollView?.visibility = View.GONE

        val noReservationLayout = findViewById<ViewGroup>(R.id.no_reservation_layout)
        noReservationLayout?.visibility = View.VISIBLE

        val tvPropName = findViewById<TextView>(R.id.tv_group_select)
        tvPropName.text = getString(R.string.no_invite)

        disableNavigation()
        findViewById<ViewGroup>(R.id.switch_bg).visibility = View.GONE


    }

    /**
     * Disables the location-tips and property-info layouts and dims their labels to 0.25;
     * enableNavigation restores both to enabled with full alpha.
     */
    fun disableNavigation() {
        findViewById<ViewGroup>(R.id.navigation_location_tips_layout).isEnabled = false
        findViewById<TextView>(R.id.navigation_location_tips).alpha = 0.25f
        findViewById<ViewGroup>(R.id.navigation_property_info_layout).isEnabled = false
        findViewById<TextView>(R.id.navigation_property_info).alpha = 0.25f
    }

    fun enableNavigation() {
        findViewById<ViewGroup>(R.id.navigation_location_tips_layout).isEnabled = true
        findViewById<TextView>(R.id.navigation_location_tips).alpha = 1.0f
        findViewById<ViewGroup>(R.id.navigation_property_info_layout).isEnabled = true
        findViewById<TextView>(R.id.navigation_property_info).alpha = 1.0f
    }

    private fun hidePropertyList() {

        findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.GONE
        findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.GONE
    }


    /**
     * The reservation list is read from CacheStore once, at creation. A reservation with a null id
     * or property name throws while the list is being built.
     */
    private fun setupPropertyList() {
        val propertyList = CacheStore.getGuestReservationList()
        // 예약 프로퍼티 리스트 설정
        val adapterList = arrayListOf<GuestInfoModel>()

        for (reservation in propertyList) {
            val item = GuestInfoModel(
                reservation.reservId!!,
                reservation.propName!!,
                reservation.checkIn,
                reservation.checkOut
            )
            adapterList.add(item)
        }
        adapter = GuestPropertyAdapter(object : GuestPropertyAdapter.PropertyActionListener {
            // Stores the picked reservation as current, shows its name and closes the overlay
            // before reloading. The switch is re-synced to the new reservation only when the
            // dashboard response succeeds and calls refreshFragmentsState.
            override fun onPropertySelected(reservId: String) {
                CacheStore.storeReservation(reservId, this@GuestMainActivity)
                val info = CacheStore.getCurrentReservation(this@GuestMainActivity)!!
                val propName = info.propName
                findViewById<TextView>(R.id.tv_group_select).text = propName

                findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.GONE
                findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.GONE
                loadDashboardDataForReservation()


            }

            override fun onCheckInClicked() {

                findViewById<RelativeLayout>(R.id.layout_list_property).visibility = View.GONE
                findViewById<TextView>(R.id.btn_recyclerview_remove).visibility = View.GONE
                // The check-in row closes the list and leaves for the welcome screen.
                WelcomeGuestActivity.start(this@GuestMainActivity)
            }

        })

        adapter.setItems(adapterList)


        val recyclerView = findViewById<RecyclerView>(R.id.list_property)
        recyclerView.adapter = adapter

    }

    /**
     * Called from the delayed first load, push messages, the dashboard tab and list selection.
     * Weather is requested before the dashboard, and each request opens its own progress dialog. A
     * null current user throws here.
     */
    private fun loadDashboardDataForReservation() {


        val reservationInfo = CacheStore.getCurrentReservation(this)

        if (reservationInfo != null) {
            val userId = CacheStore.getCurrentUser()!!.id
            val reservId = reservationInfo.reservId!!
            fetchWeather()
            requestDashboardData(userId, reservId)
        }
    }

    /**
     * Assigned in setupPropertyList, which onCreate runs before any click handler that uses it can
     * fire.
     */
    private lateinit var adapter: GuestPropertyAdapter


    companion object {

        /**
         * All three starters clear the existing task, so this activity becomes the root of a new
         * one. onCreate reads only the "reservId" extra, and setupViews reads the "guest" extra;
         * the "userId" extra from startWithReservation is not read by this activity.
         */
        fun start(context: Context) {
            val intent = Intent(context, GuestMainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
        fun startWithGuest(context: Context, guest: String) {
            val intent = Intent(context, GuestMainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("guest", guest)
            context.startActivity(intent)
        }
        fun startWithReservation(context: Context, userId: String, reservId: String) {
            val intent = Intent(context, GuestMainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("userId", userId)
            intent.putExtra("reservId", reservId)
            context.startActivity(intent)
        }

    }

}
