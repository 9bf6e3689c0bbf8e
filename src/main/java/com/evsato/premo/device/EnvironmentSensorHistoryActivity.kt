/*
 * Shows a paged list of environment-sensor history for the cached property, and lets the user
 * rename or remove the sensor through a chain of dialogs. The sensor arrives as a serializable
 * intent extra from start. On each resume the activity attaches its observers, reads the sensor's
 * current name from the cached hub device list, and reloads the first page of 10; onPause detaches
 * the observers. Pages are requested through the property view model and come back through its
 * sensorHistoryResult LiveData, whose observer appends them to the adapter. The isLoadingMore flag
 * is shared by paging and renaming: it is set before a request, and each observer acts on a
 * response only while it is true and then clears it.
 */
package com.evsato.premo.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.BaseActivity
import com.evsato.premo.R
import app.adapter.EnvironmentSensorHistoryAdapter
import app.adapter.DeviceType as SensorType
import app.database.CacheStore
import app.data.type.ApiSensorType
import app.data.type.DeviceType
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import app.data.model.hub.WeatherCondition as SensorModel
import app.data.model.hub.WeatherRecord
import app.dialog.DeviceDeleteDialog
import app.dialog.DeviceRenameDialog
import app.dialog.HubSensorDetailDialog
import app.dialog.LoadingDialogFragment
import app.dialog.RemoveDeviceDialog
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Also acts as the pull-to-refresh listener. Paging state lives in the fields below and is reset
 * by refreshSensorHistory.
 */
class EnvironmentSensorHistoryActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in refreshSensorHistory and dereferenced with !! by the scroll listener, so paging
     * relies on onResume having run first.
     */
    private var propertyId: String? = null
    /**
     * Start index sent with each page request. Pages hold 10 items, so after two scroll loads it
     * is 20.
     */
    private var historyOffset: Int = 0
    /**
     * Read from the intent in initViews. Later methods dereference it with !!, so the extra is
     * required.
     */
    private var sensorModel: SensorModel? = null
    /**
     * First matching cached device chosen by updateSensorInfo. The detail dialog dereferences it,
     * so a match must exist before the option button is tapped.
     */
    private var selectedDeviceModel: WeatherRecord? = null
    private lateinit var adapter: EnvironmentSensorHistoryAdapter
    /**
     * True while a page or rename request is pending. It also gates both success observers.
     */
    private var isLoadingMore = false
    // Set once a page returns fewer than 10 items; further pages are then not added
    private var hasMore = false

    companion object {
        /**
         * The sensor is stored as a serializable extra under "sensor", which is the key initViews
         * reads back.
         */
        fun start(context: Context, sensor: SensorModel) {
            val starter = Intent(context, EnvironmentSensorHistoryActivity::class.java)
            starter.putExtra("sensor", sensor)
            context.startActivity(starter)
        }
    }

    private val deviceViewModel: DeviceRepository by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_environment_sensor_history)

        initViews()
    }

    /**
     * Removing the observers here pairs with observeViewModels in onResume, so repeated
     * pause/resume cycles do not stack duplicate observers.
     */
    override fun onPause() {
        super.onPause()

        unobserveViewModels()
    }

    /**
     * Observers are attached before the reload below issues its request, so that request's
     * response has a listener.
     */
    override fun onResume() {
        super.onResume()

        observeViewModels()
        updateSensorInfo()
        refreshSensorHistory()
    }

    /**
     * Waits one second on the main looper, then stops the spinner and reloads page one. The reset
     * of offset and hasMore is repeated inside refreshSensorHistory.
     */
    override fun onRefresh() {
        Handler().postDelayed(
            {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

                historyOffset = 0
                hasMore = false
                refreshSensorHistory()
            },
            1000
        )
    }

    /**
     * Wires the listeners, reads the sensor extra and creates the adapter. It throws if the extra
     * is missing or its items list is empty.
     */
    private fun initViews() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(this)

        findViewById<TextView>(R.id.btnBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.btnDeviceOption).setOnClickListener {
            showSensorDetailDialog()
        }

        findViewById<RecyclerView>(R.id.environment_sensor_recycler_view).apply {
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Load the next page once the last item is visible
                    val visibleItemCount = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    // This is null when no adapter is set, and then the equality check below is
                    // false.
                    val totalItemCount = recyclerView.adapter?.itemCount
                    if (visibleItemCount + 1 == totalItemCount && !isLoadingMore && !hasMore) {
                        // Setting the flag before the request stops further scroll callbacks from
                        // issuing duplicate loads.
                        isLoadingMore = true
                        // The offset always advances past the page already loaded, including
                        // right after a pull-to-refresh.
                        historyOffset += 10
                        // No progress dialog is shown for these loads. The result arrives through
                        // the sensorHistoryResult observer.
                        propertyViewModel.fetchSensorHistory(
                            propertyId!!,
                            ApiSensorType.ENVIRONMENT_SENSOR.value.toString(),
                            historyOffset.toString(),
                            "10"
                        )
                    }
                }
            })
        }

        if (intent.hasExtra("sensor")) {
            sensorModel = intent.getSerializableExtra("sensor") as SensorModel
        }

        findViewById<TextView>(R.id.tv_environmentsensor_name).apply {
            this.text = sensorModel!!.items[0].region
        }

        // The adapter must exist before onResume, because refreshSensorHistory clears it.
        adapter = EnvironmentSensorHistoryAdapter()

        findViewById<RecyclerView>(R.id.environment_sensor_recycler_view).apply {
            adapter = this@EnvironmentSensorHistoryActivity.adapter
        }
    }

    /**
     * A "Rename" choice starts the rename flow. Any other content starts the delete chain: delete
     * dialog, loading dialog, then remove dialog.
     */
    private fun showSensorDetailDialog() {
        val dialog = HubSensorDetailDialog.newInstance(sensorModel!!.description, selectedDeviceModel!!.region)
        dialog.show(supportFragmentManager, "hubSensorDetailDialogFragment")
        dialog.setOnContentListener { content ->
            when (content) {
                "Rename" -> {
                    showRenameDialog(
                        selectedDeviceModel!!.region,
                        selectedDeviceModel!!
                    )
                }
                else -> {
                    showDeleteDeviceDialog(
                        sensorModel!!.description, selectedDeviceModel!!.region,
                        selectedDeviceModel!!
                    )
                }
            }
        }
    }

    /**
     * Scans the cached hubs for the one whose id equals hubId and maps each of its devices of the
     * given type into a WeatherRecord. The fields are repurposed: id holds the type code, city the
     * device id, region the name, country the model name, and active the supportMasterPin value.
     * The result is empty if no hub matches or the hub has no devices of that type.
     */
    private fun findSensorDevices(hubId: String, sensorTypeReg: SensorType): ArrayList<WeatherRecord> {
        val ret = ArrayList<WeatherRecord>()

        for (device in CacheStore.getZHubList()) {
            if (hubId == device.id) {
                (device.deviceList ?: ArrayList<DeviceModel>().also { device.deviceList = it }).let {
                    for (dev in it) {
                        val mappedSensorType = toSensorType(dev.type)

                        if (mappedSensorType == sensorTypeReg) {
                            var concreteDevice = WeatherRecord()
                            concreteDevice.id = dev.type
                            concreteDevice.city = dev.id
                            concreteDevice.region = dev.name
                            concreteDevice.country = dev.modelName
                            concreteDevice.active = dev.supportMasterPin
                            ret.add(concreteDevice)
                        }
                    }
                }
            }
        }

        return ret
    }

    /**
     * Any action from the delete dialog moves on to the loading dialog, whatever the action value
     * is.
     */
    private fun showDeleteDeviceDialog(deviceTypeName: String, deviceName: String, deviceModel: WeatherRecord) {
        val dialog = DeviceDeleteDialog.newInstance(deviceTypeName, deviceName)
        dialog.show(supportFragmentManager, "deviceDeleteDialogFragment")
        dialog.setActionCallback { action ->
            showDeviceDetailDialog(deviceModel)
        }
    }

    /**
     * Passes the device id, which is held in city. Only "Delete" content continues to the remove
     * dialog.
     */
    private fun showDeviceDetailDialog(deviceModel: WeatherRecord) {
        val dialog = LoadingDialogFragment.newInstance("DeviceDetailAdapter", deviceModel.city)
        dialog.show(supportFragmentManager, "loadingDialogFragment")
        dialog.setContentCallback { content ->
            if ("Delete" == content) {
                showRemoveDeviceDialog(sensorModel!!.description, deviceModel)
            }
        }
    }

    /**
     * Passes the type code, which is held in id. After removal, updateSensorInfo reruns and leaves
     * for MainActivity if no device of this type remains on the hub.
     */
    private fun showRemoveDeviceDialog(device: String, deviceModel: WeatherRecord) {
        val dialog = RemoveDeviceDialog.newInstance(device, deviceModel.id)
        dialog.show(supportFragmentManager, "removeDeviceDialogFragment")
        dialog.setOnRemoveListener { listener ->
            updateSensorInfo()
        }
    }

    private fun showRenameDialog(deviceName: String, deviceModel: WeatherRecord) {
        val dialog = DeviceRenameDialog.newInstance(deviceName)
        dialog.show(supportFragmentManager, "deviceRenameDialogFragment")
        dialog.setOnConfirmListener { device ->
            isLoadingMore = true
            // The new name is written into the local record before the server confirms it.
            deviceModel.region = device
            updateDeviceName(deviceModel)
        }
    }

    private fun updateDeviceName(deviceModel: WeatherRecord) {
        showProgress(this)
        // The device id is read from city, following the mapping in findSensorDevices.
        val id = deviceModel.city
        val body = DeviceUpdateBodyModel().apply { name = deviceModel.region }
        deviceViewModel.updateDevice(id, body)
    }

    private fun observeViewModels() {
        deviceViewModel.updateResponse.observe(
            this,
            Observer { response ->
                val message = "deviceUpdateLiveData $isLoadingMore ${response.result.code} ${response.result.msg} ${response.payload}"
                // Responses that arrive while the flag is false are ignored.
                if (isLoadingMore) {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        if (response.payload != null) {
                            // The name is re-read from the cache, so the header shows what the
                            // cache holds after the update.
                            updateSensorInfo()
                            showRenameSuccess()
                        }
                    }

                    // The dialog is dismissed and the flag cleared whether or not the update
                    // succeeded.
                    dismissDialog()
                    isLoadingMore = false
                }
            }
        )

        deviceViewModel.failure.observe(
            this
        ) { response ->
            val message = "Observe deviceViewModel.responseFailedLiveData::${response.apiName} ${response.apiType} ${response.errorCode} ${response.error}"
            // Any device failure clears the flag, which also re-enables scroll paging.
            dismissDialog()
            isLoadingMore = false
        }

        propertyViewModel.sensorHistoryResult.observe(
            this,
            Observer { response ->
                val message = "getSensorHistoryLiveData $isLoadingMore ${response.result.code} ${response.result.msg} ${response.payload}"
                if (isLoadingMore) {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        // The payload is assumed non-null on success; a null payload throws here.
                        if (!response.payload!!.isEmpty()) {
                            if (!hasMore) {
                                findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.GONE

                                adapter.addItems(response.payload!!)
                            }

                            // A full page of 10 gives false, so scrolling can fetch the next page.
                            // A page of 4 gives true, which stops further loads and appends.
                            hasMore = (response.payload!!.size >= 10) != true
                        } else {
                            // An empty page shows the empty-state image only when nothing is
                            // listed yet. An empty later page leaves the list and hasMore
                            // unchanged.
                            if (adapter.itemCount == 0) {
                                findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.VISIBLE
                                findViewById<ImageView>(R.id.imgNoSensorHistories).setBackgroundResource(R.drawable.im_no_sensor_histories)
                            }
                        }
                    }

                    dismissDialog()
                    isLoadingMore = false
                }
            }
        )

        propertyViewModel.responseFailedResult.observe(
            this
        ) { response ->
            val message = "Observe propertyViewModel.responseFailedLiveData::${response.apiName} ${response.apiType} ${response.errorCode} ${response.error}"
            // The loading dialog is dismissed and the flag cleared on any property failure.
            dismissDialog()
            isLoadingMore = false
        }

    }

    /**
     * Removes every observer this activity registered on the four LiveData streams.
     */
    private fun unobserveViewModels() {
        deviceViewModel.updateResponse.removeObservers(this)
        deviceViewModel.failure.removeObservers(this)
        propertyViewModel.sensorHistoryResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    private fun showRenameSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.device_rename_success))
    }

    private fun showDeleteSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
    }

    private val TAG: String = EnvironmentSensorHistoryActivity::class.java.simpleName

    private fun updateSensorInfo() {
        // The sensor's name is used as the hub id, and its type as the filter.
        val devices = findSensorDevices(sensorModel!!.name, sensorModel!!.type)

        for (device in devices) {
            var str = "listUpdate : " + device.city + " " + device.region
        }

        if (devices.size > 0) {
            selectedDeviceModel = devices[0]
            findViewById<TextView>(R.id.tv_environmentsensor_name).apply {
                this.text = selectedDeviceModel!!.region
            }
        } else {
            // When the cache holds no device of this type on the hub, the screen hands off to
            // MainActivity with a message.
            MainActivity.startWithMessage(this, getString(R.string.registered_devices), true)
        }
    }

    private fun refreshSensorHistory() {
        // The property id is re-read from the cache on every reload.
        propertyId = CacheStore.getProperty(this).id
        // The list is cleared and the paging state reset before page one is requested, so later
        // pages append to a fresh list.
        adapter.clear()
        historyOffset = 0
        hasMore = false
        loadSensorHistory(propertyId!!)
    }

    private fun loadSensorHistory(propertyId: String) {
        // The flag is set first so the observer accepts this response. The progress dialog is
        // dismissed there.
        isLoadingMore = true
        showProgress(this)
        propertyViewModel.fetchSensorHistory(
            propertyId, ApiSensorType.ENVIRONMENT_SENSOR.value.toString(),
            "0", "10"
        )
    }

    /**
     * Exact device codes are matched first. The range check below only catches codes that matched
     * none of them, and all other codes map to UNKNOWN.
     */
    private fun toSensorType(sensorType: Int): SensorType {
        return when (sensorType) {
            DeviceType.Z_WAVE_HUB_PREMO.value -> SensorType.Z_WAVE_HUB
            DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> SensorType.DOOR_SENSOR
            DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> SensorType.SMOKE_SENSOR
            DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> SensorType.MOTION_SENSOR
            DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> SensorType.ENVIRONMENT_SENSOR
            DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> SensorType.GAS_SENSOR
            // Device types 2000..2999 are door locks
            in 2000..2999 -> SensorType.DOOR_LOCK
            else -> SensorType.UNKNOWN
        }
    }
}
