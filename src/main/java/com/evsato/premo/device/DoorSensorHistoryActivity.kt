/*
 * Shows the paged open/close history of one door sensor for the current property and offers rename
 * and delete flows for it. onResume registers the LiveData observers, refreshes the device record
 * from CacheStore and reloads page one, and onPause removes the observers again. A scroll listener
 * asks for further pages in steps of 10. The flags isRequesting, pageOffset and hasMore are shared
 * by the scroll listener, the refresh path and the observers: only one request is allowed at a
 * time, and results that arrive while isRequesting is false are ignored.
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
import app.adapter.DoorSensorHistoryAdapter
import app.adapter.DeviceType as SensorCategory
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
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable

class DoorSensorHistoryActivity: BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Both view models come from Koin, and their LiveData is watched only between onResume and
     * onPause.
     */
    private val deviceViewModel: DeviceRepository by viewModel()
    private val historyViewModel: PropertyViewModel by viewModel()

    /**
     * Set from the "sensor" extra in initViews; its name is used as the hub id and its type as the
     * category in refreshDeviceInfo.
     */
    private var sensorModel: SensorModel? = null
    /**
     * First matching device found in the cache by refreshDeviceInfo; the settings dialog and the
     * rename and delete flows dereference it, so it must be set before they run.
     */
    private var deviceItem: WeatherRecord? = null
    private lateinit var adapter: DoorSensorHistoryAdapter

    /**
     * Set before each history or rename request and cleared by every observer that handles the
     * result, which blocks scroll-triggered requests while one is in flight.
     */
    private var isRequesting = false

    private var pageOffset = 0
    /**
     * Becomes true once a page returns fewer than 10 items; while true, scrolling stops requesting
     * and the result observer stops appending.
     */
    private var hasMore = false
    private var hubId: String? = null

    private var TAG = DoorSensorHistoryActivity::class.java.simpleName

    /**
     * Builds the views only; loading waits for onResume, so data is fetched again each time the
     * screen returns to the foreground.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_door_sensor_history)

        initViews()
    }

    /**
     * Removing the observers here pairs with observeLiveData in onResume, so re-registering does
     * not stack duplicate observers.
     */
    override fun onPause() {
        super.onPause()

        unobserveLiveData()
    }

    override fun onResume() {
        super.onResume()

        // Observers are attached before either request is sent, so their results have a listener.
        observeLiveData()
        refreshDeviceInfo()
        loadHubAndHistory()
    }

    override fun onRefresh() {
        // Waits one second before resetting paging state and reloading.
        Handler().postDelayed({
            // Paging is reset before the reload, and loadHubAndHistory also clears the adapter, so
            // the list is rebuilt from offset 0.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            pageOffset = 0
            hasMore = false
            loadHubAndHistory()
        }, 1000)
    }

    private fun initViews() {
        //서클레이아웃 설정
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener(this)

        // 상단 타이틀영역 설정
        findViewById<TextView>(R.id.tv_back).setOnClickListener(View.OnClickListener { onBackPressed() })
        findViewById<ImageView>(R.id.iv_setting).setOnClickListener(View.OnClickListener {
            showSensorDetailDialog()
        })

        // Loads the next page once the last item becomes visible
        findViewById<RecyclerView>(R.id.door_sensor_recycler_view).let { recyclerView ->
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The cast assumes the RecyclerView uses a LinearLayoutManager; any other
                    // manager would throw here.
                    val lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                    val totalCount = recyclerView.adapter?.itemCount
                    // Fires when the last row is shown, no request is pending and more pages remain.
                    // The offset grows by 10 per trigger, for example 0, 10, 20, so the requests
                    // line up with the limit of "10".
                    if (totalCount != null && lastPosition + 1 == totalCount && !isRequesting && !hasMore) {
                        // Example: after the first page of 10 rows, scrolling to row index 9 gives
                        // 9 + 1 == 10, so offset 10 is requested.
                        isRequesting = true
                        pageOffset += 10
                        historyViewModel.fetchSensorHistory(
                            propertyId = hubId!!,
                            dev_cat = ApiSensorType.DOOR_SENSOR.value.toString(),
                            offset = pageOffset.toString(),
                            limit = "10"
                        )
                    }
                }
            })
        }

        //타이틀 세팅

        if (intent.hasExtra("sensor")) {
            // start() puts the extra under this key; without it, sensorModel stays null and the
            // next line throws, as it does when items is empty.
            sensorModel = intent.getSerializableExtra("sensor") as SensorModel
        }
        findViewById<TextView>(R.id.tv_doorsensor_name).text = sensorModel!!.items[0].region
        adapter = DoorSensorHistoryAdapter()
        findViewById<RecyclerView>(R.id.door_sensor_recycler_view).adapter = adapter
    }

    private fun showSensorDetailDialog() {
        // deviceItem must already be filled by refreshDeviceInfo.
        val fragment = HubSensorDetailDialog.newInstance(sensorModel!!.description, deviceItem!!.region)
        fragment.show(supportFragmentManager, "hubSensorDetailDialogFragment")
        // Only the code "Rename" opens renaming; any other code from the dialog starts the delete
        // flow.
        fragment.setOnContentListener { code: String ->
            when (code) {
                "Rename" -> {
                    showRenameDialog(deviceItem!!.region, deviceItem!!)
                }
                else -> {
                    showDeleteDeviceDialog(sensorModel!!.description, deviceItem!!.region, deviceItem!!)
                }
            }
        }
    }

    /**
     * Builds lightweight records for the devices of one hub whose category matches. The fields are
     * reused: id holds the device type, city the device id, region the name, country the model
     * name, and active the master-pin flag. The other methods read id, city and region with these
     * meanings.
     */
    private fun findDevicesInHub(hubId: String, sensorTypeReg: SensorCategory): ArrayList<WeatherRecord> {
        val hubList = ArrayList<WeatherRecord>()
        val hubs = CacheStore.getHubs()
        hubs.forEach { hub ->
            if(hub.id == hubId) {
                if(hub.deviceList == null){
                    // The cached hub object is changed in place, so a null device list becomes
                    // empty for later readers too.
                    hub.deviceList = arrayListOf()
                }
                hub.deviceList!!.forEach { device ->
                    val sensorType = toSensorCategory(device.type)
                    if(sensorType == sensorTypeReg) {
                        WeatherRecord().let { item ->
                            item.id = device.type
                            item.city = device.id
                            item.region = device.name
                            item.country = device.modelName
                            item.active = device.supportMasterPin
                            hubList.add(item)
                        }
                    }
                }
            }
        }
        return hubList
    }

    /**
     * The first step of deletion: confirming here opens the detail sheet, whose "Delete" code
     * opens RemoveDeviceDialog.
     */
    private fun showDeleteDeviceDialog(deviceTypeName: String, deviceName: String, b: WeatherRecord) {
        val deleteDialogFragment = DeviceDeleteDialog.newInstance(deviceTypeName, deviceName)
        deleteDialogFragment.show(supportFragmentManager, "deviceDeleteDialogFragment")
        deleteDialogFragment.setActionCallback {
            showDeviceDetailDialog(b)
        }
    }

    /**
     * The branches are tested in order, so a known constant wins over the range. For example, an
     * unlisted type of 2500 maps to DOOR_LOCK, and an unlisted type outside 2000..2999 maps to
     * UNKNOWN.
     */
    private fun toSensorCategory(sensorType: Int): SensorCategory {
        return when (sensorType) {
            DeviceType.Z_WAVE_HUB_PREMO.value -> {
                SensorCategory.Z_WAVE_HUB
            }
            DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> {
                SensorCategory.DOOR_SENSOR
            }
            DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> {
                SensorCategory.SMOKE_SENSOR
            }
            DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> {
                SensorCategory.MOTION_SENSOR
            }
            DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> {
                SensorCategory.ENVIRONMENT_SENSOR
            }
            DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> {
                SensorCategory.GAS_SENSOR
            }
            in 2000..2999 -> {
                SensorCategory.DOOR_LOCK
            }
            else -> {
                SensorCategory.UNKNOWN
            }
        }
    }

    /**
     * Always asks for the first 10 entries; later pages come from the scroll listener.
     */
    private fun fetchSensorHistory(propertyId: String) {
        isRequesting = true
        showProgress(this@DoorSensorHistoryActivity)
        historyViewModel.fetchSensorHistory(
            propertyId = propertyId,
            dev_cat = ApiSensorType.DOOR_SENSOR.value.toString(),
            offset = "0",
            limit = "10"
        )
    }

    /**
     * The hub id comes from the property currently stored in the cache, not from the intent.
     */
    private fun loadHubAndHistory() {
        hubId = CacheStore.getCurrentProperty(this).id
        pageOffset = 0
        hasMore = false
        // Clearing first keeps a reload from appending to rows that are already shown.
        adapter.clear()
        fetchSensorHistory(hubId!!)
    }

    private fun refreshDeviceInfo() {
        // The first device of the matching category in the hub becomes deviceItem.
        val list = findDevicesInHub(sensorModel!!.name, sensorModel!!.type)
        for (item in list) {
            "listUpdate : ${item.city} ${item.region}"
        }
        if(list.size > 0) {
            deviceItem = list[0]
            findViewById<TextView>(R.id.tv_doorsensor_name).text = deviceItem!!.region
        } else {
            // With no matching device left, for example after removal, the screen hands over to
            // MainActivity.
            MainActivity.start(this@DoorSensorHistoryActivity,
                getString(com.evsato.premo.R.string.registered_devices),true)
        }
    }

    private fun showDeviceDetailDialog(b: WeatherRecord) {
        // The sheet receives the device id, which findDevicesInHub stored in city.
        val bottomSheetDialogFragment = LoadingDialogFragment.newInstance("DeviceDetailAdapter", b.city)
        bottomSheetDialogFragment.show(supportFragmentManager, "loadingDialogFragment")
        bottomSheetDialogFragment.setContentCallback { code: String ->
            when (code) {
                "Delete" -> {
                    showRemoveDeviceDialog(sensorModel!!.description, b)
                }
            }
        }
    }

    private fun showRemoveDeviceDialog(device: String, deviceModel: WeatherRecord) {
        // Passes the record's id, which findDevicesInHub fills with the device type.
        val instance = RemoveDeviceDialog.newInstance(device, deviceModel.id)
        instance.show(supportFragmentManager, "removeDeviceDialogFragment")
        // Re-reading the cache after removal either updates the title or leaves for MainActivity.
        instance.setOnRemoveListener { refreshDeviceInfo() }
    }

    private fun unobserveLiveData() {
        deviceViewModel.updateResponse.removeObservers(this)
        deviceViewModel.failure.removeObservers(this)
        historyViewModel.sensorHistoryResult.removeObservers(this)
        historyViewModel.responseFailedResult.removeObservers(this)
    }

    /**
     * Sends the name now in region for the device id kept in city; the result arrives in the
     * updateResponse observer.
     */
    private fun updateDeviceName(deviceModel: WeatherRecord) {
        showProgress(this@DoorSensorHistoryActivity)
        val bodyModel = DeviceUpdateBodyModel()
        bodyModel.name = deviceModel.region
        deviceViewModel.updateDevice(deviceModel.city, bodyModel)
    }

    private fun showRenameDialog(deviceName: String, b: WeatherRecord) {
        val renameDialogFragment = DeviceRenameDialog.newInstance(deviceName)
        renameDialogFragment.show(supportFragmentManager, "deviceRenameDialogFragment")
        renameDialogFragment.setOnConfirmListener { rename ->
            isRequesting = true
            // The record is renamed locally before the request, so the new name stays in
            // deviceItem even if the update fails.
            b.region = rename
            updateDeviceName(b)
        }
    }

    private fun observeLiveData() {
        deviceViewModel.updateResponse.observe(this@DoorSensorHistoryActivity, Observer { deviceUpdateResponse ->
            "deviceUpdateLiveData $isRequesting ${deviceUpdateResponse.result.code} ${deviceUpdateResponse.result.msg} ${deviceUpdateResponse.payload}"
            // The update and history requests share this flag, so a response is handled only while
            // some request is pending.
            if (isRequesting) {
                if (deviceUpdateResponse.result.code == ResultCode.SUCCESS.value) {
                    if(deviceUpdateResponse.payload != null) {
                        // The title and message are refreshed only for a successful code with a
                        // payload; the dialog is dismissed in every case.
                        refreshDeviceInfo()
                        showRenameSuccess()
                    }
                }
                dismissDialog()
                isRequesting = false
            }
        })
        // A failure always dismisses the progress dialog and frees the request slot, so scrolling
        // can try again.
        deviceViewModel.failure.observe(this@DoorSensorHistoryActivity, Observer { responseFailedModel ->
            "Observe deviceViewModel.responseFailedLiveData::${responseFailedModel.apiName} ${responseFailedModel.apiType} ${responseFailedModel.errorCode} ${responseFailedModel.error}"
            dismissDialog()
            isRequesting = false
        })

        historyViewModel.sensorHistoryResult.observe(this@DoorSensorHistoryActivity, Observer { response ->
            "getSensorHistoryLiveData $isRequesting ${response.result.code} ${response.result.msg} ${response.payload}"
            if (isRequesting) {
                if (response.result.code == ResultCode.SUCCESS.value) {
                    // An empty page shows the empty layout only when nothing is listed yet; an
                    // empty later page leaves the list and hasMore as they are.
                    if (response.payload!!.isEmpty()) {
                        if (adapter.itemCount == 0) {
                            findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.VISIBLE
                            findViewById<ImageView>(R.id.iv_empty).setBackgroundResource(com.evsato.premo.R.drawable.ic_no_data_activity)
                        }
                    } else {
                        // Once hasMore is true, later non-empty pages are not appended.
                        if(!hasMore) {
                            findViewById<ConstraintLayout>(R.id.empty_layout).visibility = View.GONE
                            adapter.addItems(response.payload!!)
                        }
                        // Example: a page of 7 sets hasMore true, which stops the scroll trigger;
                        // a full page of 10 keeps it false.
                        hasMore = response.payload!!.size < 10
                    }
                }
                dismissDialog()
                isRequesting = false
            }
        })
        historyViewModel.responseFailedResult.observe(this@DoorSensorHistoryActivity, Observer { responseFailedModel ->
            "Observe propertyViewModel.responseFailedLiveData::${responseFailedModel.apiName} ${responseFailedModel.apiType} ${responseFailedModel.errorCode} ${responseFailedModel.error}"
            dismissDialog()
            isRequesting = false
        })
    }

    private fun showDeleteSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
    }

    private fun showRenameSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.device_rename_success))
    }

    companion object {
        /**
         * The cast selects the Serializable overload of putExtra, matching getSerializableExtra in
         * initViews.
         */
        fun start(context: Context, sensor: SensorModel) {
            val intent = Intent(context, DoorSensorHistoryActivity::class.java)
            intent.putExtra("sensor", sensor as Serializable)
            context.startActivity(intent)
        }
    }
}
