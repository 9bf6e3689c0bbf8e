/*
 * Shows the paged movement-sensor history of the hub selected in CacheStore, and lets the user
 * rename or remove the sensor device whose name heads the screen. Each resume attaches LiveData
 * observers, picks the hub's first matching device from the cached device list and reloads history
 * from offset 0; each pause detaches the observers again. History pages of 10 are requested
 * through PropertyViewModel, first by refreshHistory and then by the scroll listener. The
 * isRequesting flag ties each request to the observer that appends its results. Renames go through
 * DeviceRepository and are matched to their response by the isRenaming flag, while removal passes
 * through a chain of dialogs before the device info is rebuilt.
 */
package com.evsato.premo.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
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
import app.adapter.DeviceType
import app.adapter.MotionSensorHistoryAdapter
import app.data.model.hub.WeatherCondition as SensorModel
import app.data.model.hub.WeatherRecord
import app.dialog.DeviceDeleteDialog
import app.dialog.DeviceRenameDialog
import app.dialog.HubSensorDetailDialog
import app.dialog.LoadingDialogFragment
import app.dialog.RemoveDeviceDialog
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import com.evsato.premo.sdk.api.model.device.response.DeviceUpdateResponse
import com.evsato.premo.sdk.api.model.property.response.sensorhistory.GetSensorHistoryResponse
import app.database.CacheStore
import app.data.type.ApiSensorType
import app.data.type.DeviceType as ProductType
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements OnRefreshListener so that the swipe gesture on the swipe_refresh view, wired in
 * setupListeners, calls onRefresh.
 */
class MotionSensorHistoryActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private var logTag = "MotionSensorHistoryActivity"

    private val deviceViewModel: DeviceRepository by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()
    /**
     * True from the moment a history request is sent until its success or failure observer runs;
     * it blocks overlapping page loads and makes the history observer ignore results it did not
     * ask for.
     */
    private var isRequesting = false
    /**
     * Set only while a rename started from the rename dialog is waiting for its update response.
     */
    private var isRenaming = false
    /**
     * Becomes true once a page returns fewer than 10 items, and stays so until refreshHistory
     * resets it.
     */
    private var isEndReached = false
    /**
     * Offset of the most recently requested page: 0 for the first load, then raised by 10 for each
     * scroll-triggered load.
     */
    private var pageOffset = 0
    private lateinit var adapter: MotionSensorHistoryAdapter
    /**
     * Launch payload; its name is used as the hub id, its type as the device category to match,
     * and its description as the type label in dialogs.
     */
    private var sensorModel : SensorModel? = null
    /**
     * First device of the hub that matches the sensor's type, chosen by refreshSensorInfo; the
     * more, rename and delete actions all dereference it.
     */
    private var selectedDevice: WeatherRecord? = null
    /**
     * Id of the hub whose history is listed; refreshHistory sets it and every later page request
     * reuses it.
     */
    private var selectedHubId: String? = null

    companion object {
        /**
         * Passes the sensor as a Serializable extra under the "sensor" key, which setupListeners
         * reads back.
         */
        fun start(context: Context, sensor: SensorModel) {
            val starter = Intent(context, MotionSensorHistoryActivity::class.java)
            starter.putExtra("sensor", sensor)
            context.startActivity(starter)
        }
    }

    /**
     * Runs once from onCreate: wires the views, reads the launch extra and creates the adapter
     * that the observers and refreshHistory use later.
     */
    private fun setupListeners() {

        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(this)

        findViewById<TextView>(R.id.VI_MOTION_SENSOR_HISTORY_NAVIGATION_BAR_BACK_TV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<ImageView>(R.id.VI_MOTION_SENSOR_HISTORY_NAVIGATION_BAR_MORE_IV).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showHubSensorDetail()
            }
        })
        // The onScrolled callback fires repeatedly while the last row stays visible, so a new
        // page is only requested when none is pending and the end has not been reached.
        findViewById<RecyclerView>(R.id.motion_sensor_recycler_view).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast throws unless the list uses a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                val itemTotalCount = recyclerView.adapter?.itemCount

                // Load the next page once the last item becomes visible
                if (itemTotalCount != null && itemTotalCount > 0 && !isRequesting && !isEndReached && lastVisibleItemPosition + 1 == itemTotalCount) {
                    isRequesting = true

                    // Each scroll-triggered page moves the offset by the page size of 10, so
                    // requests go out at 10, 20, 30 and so on.
                    pageOffset += 10

                    // The response reaches the sensorHistoryResult observer, which appends it and
                    // clears isRequesting; no progress dialog is shown for these page loads.
                    propertyViewModel.fetchSensorHistory(
                            selectedHubId!!,
                            ApiSensorType.MOVEMENT_SENSOR.value.toString(),
                            pageOffset.toString(),
                            "10")
                }
            }
        })
        // The screen depends on this extra: the next line dereferences sensorModel, so launching
        // without start() throws.
        if(intent.hasExtra("sensor")) {
            sensorModel = intent.getSerializableExtra("sensor") as SensorModel
        }
        // Shows the name from the launch payload until refreshSensorInfo replaces it with the
        // matched device's name on resume.
        findViewById<TextView>(R.id.tv_motion_sensor_name).text = sensorModel!!.items.get(0).region

        adapter = MotionSensorHistoryAdapter()
        findViewById<RecyclerView>(R.id.motion_sensor_recycler_view).adapter = adapter
    }

    /**
     * The dialog reports the chosen action as a string; "Rename" opens the rename dialog and any
     * other value starts the delete flow.
     */
    private fun showHubSensorDetail() {
        val sensorDetailDialog = HubSensorDetailDialog.newInstance(sensorModel!!.description, selectedDevice!!.region)
        sensorDetailDialog.show(supportFragmentManager, "hubSensorDetailDialogFragment")

        sensorDetailDialog.setOnContentListener {
            when (it) {
                "Rename" -> {
                    showRenameDialog(selectedDevice!!.region, selectedDevice!!)
                }
                else -> {
                    showDeleteDeviceDialog(sensorModel!!.description, selectedDevice!!.region, selectedDevice!!)
                }
            }
        }
    }

    /**
     * Builds display records from the cached device list of the hub with the matching id, keeping
     * devices whose type maps to the requested category. The fields are reused: id holds the
     * device type code, city the device id, region its name, country its model name and active its
     * master-pin support. A hub with a null list gets an empty one written back to the cache, and
     * an unknown hub id yields an empty result.
     */
    private fun loadDevicesOfHub(hubId: String, sensorTypeReg: DeviceType): ArrayList<WeatherRecord> {
        val hubDevices: ArrayList<WeatherRecord> = arrayListOf()

        CacheStore.hubs.forEach{
            if (it.id == hubId) {
                if(it.deviceList == null) {
                    it.deviceList = arrayListOf()
                }

                it.deviceList!!.forEach {
                    if (mapSensorType(it.type) == sensorTypeReg) {
                        val item = WeatherRecord()
                        item.id = it.type
                        item.city = it.id
                        item.region = it.name
                        item.country = it.modelName
                        item.active = it.supportMasterPin
                        hubDevices.add(item)
                    }
                }
            }
        }

        return hubDevices
    }

    /**
     * Confirming here removes nothing by itself; it opens the device detail dialog, whose "Delete"
     * choice leads to the removal dialog.
     */
    private fun showDeleteDeviceDialog(deviceTypeName: String, deviceName: String, deviceModel: WeatherRecord) {
        val deleteDeviceDialog = DeviceDeleteDialog.newInstance(deviceTypeName, deviceName)
        deleteDeviceDialog.show(supportFragmentManager, "deviceDeleteDialogFragment")

        deleteDeviceDialog.setActionCallback {
            showDeviceDetailDialog(deviceModel)
        }
    }

    /**
     * Translates a product type code into the adapter's category. Exact product codes are checked
     * first; after them any code from 2000 to 2999, such as 2500, counts as a door lock, and
     * everything else is UNKNOWN.
     */
    private fun mapSensorType(sensorType: Int): DeviceType {
        return when {
            sensorType == ProductType.Z_WAVE_HUB_PREMO.value -> DeviceType.Z_WAVE_HUB
            sensorType == ProductType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> DeviceType.DOOR_SENSOR
            sensorType == ProductType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> DeviceType.SMOKE_SENSOR
            sensorType == ProductType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> DeviceType.MOTION_SENSOR
            sensorType == ProductType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> DeviceType.ENVIRONMENT_SENSOR
            sensorType == ProductType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> DeviceType.GAS_SENSOR
            sensorType in 2000..2999 -> DeviceType.DOOR_LOCK
            else -> DeviceType.UNKNOWN
        }
    }

    /**
     * Starts the first page at offset 0 behind a progress dialog; the result observer dismisses
     * the dialog and clears isRequesting.
     */
    private fun loadSensorHistory(propertyId: String) {
        isRequesting = true

        showProgress(this)
        propertyViewModel.fetchSensorHistory(propertyId, ApiSensorType.MOVEMENT_SENSOR.value.toString(), "0", "10")
    }

    /**
     * Resets paging and empties the adapter before loading, so the list restarts from offset 0 for
     * the hub currently selected in CacheStore.
     */
    private fun refreshHistory() {
        selectedHubId = CacheStore.selectedHub(this).id
        pageOffset = 0
        isEndReached = false
        adapter.clearItems()
        loadSensorHistory(selectedHubId!!)
    }

    private fun refreshSensorInfo() {
        // The sensor's name serves as the hub id and its type as the category filter.
        loadDevicesOfHub(sensorModel!!.name, sensorModel!!.type).let {
            it.forEach {
                Log.d(logTag, "listUpdate : " + it.city + " " + it.region)
            }
            // When the hub has no device of this category, MainActivity is started with the
            // registered-devices title in place of this screen.
            if (it.size > 0) {
                selectedDevice = it[0]
                findViewById<TextView>(R.id.tv_motion_sensor_name).text = selectedDevice!!.region
            } else {
                MainActivity.start(this, getString(R.string.registered_devices), true)
            }
        }
    }

    private fun showDeviceDetailDialog(deviceModel: WeatherRecord) {
        // The device id, kept in the city field, identifies the device for the detail dialog.
        val loadingDialog = LoadingDialogFragment.newInstance("DeviceDetailAdapter", deviceModel.city)
        loadingDialog.show(supportFragmentManager, "loadingDialogFragment")

        loadingDialog.setContentCallback {
            when (it) {
                "Delete" -> {
                    showRemoveDeviceDialog(sensorModel!!.description, deviceModel)
                }

            }
        }
    }

    private fun showRemoveDeviceDialog(device: String, deviceModel: WeatherRecord) {
        val removeDeviceDialog = RemoveDeviceDialog.newInstance(device, deviceModel.id)
        removeDeviceDialog.show(supportFragmentManager, "removeDeviceDialogFragment")
        removeDeviceDialog.setOnRemoveListener {

            // refreshSensorInfo re-reads CacheStore, and it opens MainActivity if no matching
            // device is found there.
            refreshSensorInfo()
        }
    }

    /**
     * Paired with observeLiveData: observers are removed on pause and added again on resume, so
     * each LiveData holds only one observer from this activity at a time.
     */
    private fun removeLiveDataObservers() {
        deviceViewModel.updateResponse.removeObservers(this)
        deviceViewModel.failure.removeObservers(this)

        propertyViewModel.sensorHistoryResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    /**
     * Sends the record's city field, which holds the device id, with the edited name; either
     * observer of deviceViewModel dismisses the progress dialog.
     */
    private fun updateDeviceName(deviceModel: WeatherRecord) {
        showProgress(this)

        val deviceId = deviceModel.city
        val body = DeviceUpdateBodyModel()
        body.name = deviceModel.region
        deviceViewModel.updateDevice(deviceId, body)
    }

    private fun showRenameDialog(deviceName: String, deviceModel: WeatherRecord) {
        val renameDialog = DeviceRenameDialog.newInstance(deviceName)
        renameDialog.show(supportFragmentManager, "deviceRenameDialogFragment")

        renameDialog.setOnConfirmListener {
            // The update observer ignores responses while this flag is false.
            isRenaming = true
            // The record is renamed in place before the request, and updateDeviceName reads the
            // new name from it.
            deviceModel.region = it
            updateDeviceName(deviceModel)
        }
    }

    private fun observeLiveData() {

        // Responses that arrive while isRenaming is false are logged and dropped.
        deviceViewModel.updateResponse.observe(this, object : Observer<DeviceUpdateResponse>{
            override fun onChanged(response: DeviceUpdateResponse) {
                Log.d(logTag, "deviceUpdateLiveData " + isRenaming + " " + response.result.code + " " + response.result.msg + " " + response.payload)

                if (isRenaming) {
                    // Only a success code with a payload refreshes the shown name and shows the
                    // toast; any other outcome just closes the progress dialog.
                    if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                        refreshSensorInfo()
                        showRenameSuccessToast()
                    }
                    dismissDialog()
                    isRenaming = false
                }
            }
        })

        // Any failure ends a pending rename, so later update responses are ignored.
        deviceViewModel.failure.observe(this, object : Observer<ResponseFailedModel> {
            override fun onChanged(response: ResponseFailedModel) {
                Log.d(logTag, "Observe deviceViewModel.failure::${response.apiName} ${response.apiType} ${response.errorCode} ${response.error}")
                dismissDialog()
                isRenaming = false
            }
        })

        propertyViewModel.sensorHistoryResult.observe(this, object : Observer<GetSensorHistoryResponse>{
            override fun onChanged(response: GetSensorHistoryResponse) {
                Log.d(logTag, "getSensorHistoryLiveData " + isRequesting + " " + response.result.code + " " + response.result.msg + " " + response.payload)
                if (isRequesting) {
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        if (!response.payload!!.isNullOrEmpty()) {
                            // Example: after a full first page of 10, a second page of 7 is
                            // appended and sets isEndReached, so reaching row 17 of 17 requests
                            // nothing more.
                            if (!isEndReached) {
                                findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.GONE
                                adapter.addItems(response.payload!!)
                            }

                            // A short page means there is nothing more to load
                            isEndReached = response.payload!!.size < 10
                        } else {
                            // An empty page shows the no-history view only when nothing is listed
                            // yet, so an empty later page leaves the earlier rows visible.
                            if (adapter.itemCount == 0) {
                                findViewById<ConstraintLayout>(
                                    R.id.empty_layout).visibility =
                                    View.VISIBLE
                                findViewById<ImageView>(R.id.VI_MOTION_SENSOR_HISTORY_NO_RESULT_IV)
                                    .setBackgroundResource(R.drawable.no_history_icon)
                            }
                        }
                    }
                    // The dialog is dismissed and isRequesting cleared for error codes too, which
                    // lets scroll paging run again.
                    dismissDialog()
                    isRequesting = false
                }

            }
        })

        // Dismisses the dialog and clears isRequesting so paging can continue.
        propertyViewModel.responseFailedResult.observe(this, object : Observer<ResponseFailedModel> {
            override fun onChanged(response: ResponseFailedModel) {
                Log.d(
                    logTag,
                    "Observe propertyViewModel.responseFailedResult::${response.apiName} ${response.apiType} ${response.errorCode} ${response.error}"
                )
                dismissDialog()
                isRequesting = false
            }
        })
    }

    private fun showDeleteSuccessToast() {
        showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
    }

    private fun showRenameSuccessToast() {
        showMessage(R.drawable.ic_success, getString(R.string.device_rename_success))
    }

    /**
     * The content view must be set before setupListeners, which looks up views by id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_motion_sensor_history)

        setupListeners()
    }

    override fun onPause() {
        super.onPause()
        // Detaches the observers that onResume attaches again.
        removeLiveDataObservers()
    }

    /**
     * The order matters: observers are attached before any request goes out, refreshSensorInfo
     * chooses selectedDevice, and refreshHistory then reloads from offset 0 on every resume,
     * including a return from another screen.
     */
    override fun onResume() {
        super.onResume()

        observeLiveData()
        refreshSensorInfo()
        refreshHistory()
    }

    override fun onRefresh() {
        // After a one-second delay the spinner is stopped and history reloads from the first page,
        // posted to the looper of the thread that called onRefresh.
        Handler().postDelayed(
            object: Runnable {
                override fun run() {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
                        .isRefreshing = false

                    pageOffset = 0
                    isEndReached = false

                    refreshHistory()
                }
            }, 1000)
    }
}
