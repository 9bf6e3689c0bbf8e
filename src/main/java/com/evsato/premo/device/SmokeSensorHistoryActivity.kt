/*
 * Shows a smoke sensor's event history in a paged list and lets the user rename or remove the
 * device shown at the top. onResume attaches the LiveData observers, picks the device from the
 * cached hub list, and requests the first page of 10 history entries. Scrolling to the end
 * requests the next page, and the history observer appends each page. The isLoadingMore flag is
 * the shared state between them: it blocks overlapping fetches, and observers only act on replies
 * while it is set. onPause detaches every observer, so each resume starts with exactly one set.
 */
package com.evsato.premo.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.BaseActivity
import com.evsato.premo.R
import app.adapter.DeviceType
import app.adapter.SmokeSensorHistoryAdapter
import app.database.CacheStore
import app.data.type.ApiSensorType
import app.data.type.DeviceType as DeviceModelType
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
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import com.evsato.premo.sdk.api.model.device.response.DeviceUpdateResponse
import com.evsato.premo.sdk.api.model.property.response.sensorhistory.GetSensorHistoryResponse
import kotlinx.android.synthetic.main.activity_smoke_sensor_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class SmokeSensorHistoryActivity
    : BaseActivity()
    , SwipeRefreshLayout.OnRefreshListener {

    companion object {
        /**
         * The extra key "sensor" must match the key initViews reads, which casts the value back
         * with getSerializableExtra.
         */
        fun start(context: Context, sensor: SensorModel) {
            val intent = Intent(context, SmokeSensorHistoryActivity::class.java)
            intent.putExtra("sensor", sensor)
            context.startActivity(intent)
        }
    }

    // Offset of the most recently requested page; loadHistory resets it to 0.
    private var pageOffset: Int = 0
    // Set before every history or rename request and cleared by whichever observer handles the
    // reply; while it is false, success observers ignore incoming values.
    private var isLoadingMore: Boolean = false
    // Filled by loadHistory from the selected property, so scroll-triggered fetches depend on
    // loadHistory having run first.
    private var hubId: String? = null
    private var sensorModel: SensorModel? = null
    // First matching device found by reloadSensorList; the options, rename and delete flows all
    // dereference it.
    private var selectedDevice: WeatherRecord? = null
    private lateinit var adapter: SmokeSensorHistoryAdapter
    // Set once a page comes back with fewer than 10 items; it stops further scroll fetches until
    // loadHistory resets it.
    private var isLastPage = false

    private var logTag: String = "SmokeSensorHistoryActivity"

    private val deviceViewModel : DeviceRepository by viewModel()
    private val propertyViewModel : PropertyViewModel by viewModel()

    private fun initViews() {
        swipe_refresh.setOnRefreshListener(this)
        txtDone.setOnClickListener{
            onBackPressed()
        }
        edit_button.setOnClickListener{
            showOptionsDialog()
        }

        smoke_sensor_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast requires the recycler view to use a LinearLayoutManager.
                val lastVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                val totalCount = recyclerView.adapter?.itemCount

                if (totalCount != null) {
                    // With 10 items loaded, the last visible index 9 gives 9 + 1 == 10, so the
                    // next page is requested, but only if no request is in flight and the last
                    // page hasn't been reached.
                    if ((lastVisibleItemPosition + 1) == totalCount && !isLoadingMore && !isLastPage) {
                        isLoadingMore = true
                        // Each end-of-list fetch steps by the page size, so offsets go 0, 10,
                        // 20.
                        pageOffset += 10
                        // The arguments are property id, sensor type, offset and page size, all as
                        // strings; the reply arrives through the sensorHistoryResult observer.
                        propertyViewModel.fetchSensorHistory(hubId!!, ApiSensorType.SMOKE_SENSOR.value.toString(), pageOffset.toString(), "10")
                   }
                }
            }
        })

        if (intent.hasExtra("sensor")) {
            sensorModel = intent.getSerializableExtra("sensor") as SensorModel
        }
        // Requires the passed sensor model to hold at least one item; its region is shown until
        // reloadSensorList replaces it.
        val item = sensorModel!!.items[0]
        tv_smoke_sensor_name!!.text = item.region

        adapter = SmokeSensorHistoryAdapter()
        smoke_sensor_recycler_view!!.adapter = adapter
    }

    private fun showOptionsDialog() {
        val dialog: HubSensorDetailDialog = HubSensorDetailDialog.Companion.newInstance(sensorModel!!.description, selectedDevice!!.region)
        dialog.show(supportFragmentManager, "hubSensorDetailDialogFragment")
        dialog.setOnContentListener {
            // Only the exact string "Rename" opens renaming; any other content from the dialog
            // goes to the delete flow.
            when (it) {
                "Rename" -> showRenameDeviceDialog(selectedDevice!!.region, selectedDevice!!)
                else -> showDeleteDeviceDialog(sensorModel!!.description, selectedDevice!!.region, selectedDevice!!)

            }
        }
    }

    // Scans every cached hub whose id matches and converts each device whose mapped type equals
    // sensorTypeReg into a WeatherRecord. The fields are reused: id holds the device type, city
    // the device id, region the name, country the model name, and active the master-pin flag. A
    // null deviceList is replaced in the cached hub itself with an empty list. If no hub matches,
    // the result is empty.
    private fun findDevicesForHub(hubId: String, sensorTypeReg: DeviceType): ArrayList<WeatherRecord> {
        val devices = ArrayList<WeatherRecord>()
        for (model in CacheStore.getHubList()) {
            if (model.id == hubId) {
                if (model.deviceList == null) {
                    model.deviceList = ArrayList()
                }

                for (model2 in model.deviceList!!) {
                    val type = this.mapSensorType(model2.type)
                    if (type == sensorTypeReg) {
                        val item = WeatherRecord()
                        item.id = model2.type
                        item.city = model2.id
                        item.region = model2.name
                        item.country = model2.modelName
                        item.active = model2.supportMasterPin
                        devices.add(item)
                    }
                }
            }
        }
        return devices
    }

    private fun showDeleteDeviceDialog(deviceTypeName: String, deviceName: String, b: WeatherRecord) {
        val dialog: DeviceDeleteDialog = DeviceDeleteDialog.newInstance(deviceTypeName, deviceName)
        dialog.show(supportFragmentManager, "deviceDeleteDialogFragment")
        dialog.setActionCallback {
            showDeviceDetails(b)
        }
    }

    // Exact model codes are checked first, so any of them that fell inside 2000–2999 would keep
    // its own type. Any other code in that range, such as 2500, becomes DOOR_LOCK, and everything
    // else becomes UNKNOWN.
    private fun mapSensorType(sensorType: Int): DeviceType {
        return when {
            sensorType == DeviceModelType.Z_WAVE_HUB_PREMO.value -> {
                DeviceType.Z_WAVE_HUB
            }
            sensorType == DeviceModelType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> {
                DeviceType.DOOR_SENSOR
            }
            sensorType == DeviceModelType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> {
                DeviceType.SMOKE_SENSOR
            }
            sensorType == DeviceModelType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> {
                DeviceType.MOTION_SENSOR
            }
            sensorType == DeviceModelType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> {
                DeviceType.ENVIRONMENT_SENSOR
            }
            sensorType == DeviceModelType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> {
                DeviceType.GAS_SENSOR
            }
            2000 <= sensorType && 2999 >= sensorType -> {
                DeviceType.DOOR_LOCK
            }
            else -> {
                DeviceType.UNKNOWN
            }
        }
    }

    private fun fetchHistory(propertyId: String) {
        // Set before the request so the history observer accepts the reply.
        isLoadingMore = true
        showProgress(this)
        // Always requests the first page: offset "0", size "10".
        propertyViewModel.fetchSensorHistory(propertyId, ApiSensorType.SMOKE_SENSOR.value.toString(), "0", "10")
    }

    // Clears the list and pagination state before fetching, so a reload never appends to old rows.
    private fun loadHistory() {
        hubId = CacheStore.getSelectedProperty(this).id
        adapter.clear()
        pageOffset = 0
        isLastPage = false
        fetchHistory(hubId!!)
    }

    private fun reloadSensorList() {
        // The sensor model's name is used as the hub id and its type as the device-type filter.
        val devices = findDevicesForHub(sensorModel!!.name, sensorModel!!.type)
        for (deviceModel in devices) {
            val message = "listUpdate : ${deviceModel.city} ${deviceModel.region}"
        }
        // If no device remains, for example after a removal, the user is sent back to
        // MainActivity.
        if (devices.size > 0) {
            selectedDevice = devices[0]
            tv_smoke_sensor_name!!.text = selectedDevice!!.region
        }else {
            MainActivity.start(this, getString(R.string.registered_devices), true)
        }
    }

    private fun showDeviceDetails(b: WeatherRecord) {
        // Passes the record's city field, which findDevicesForHub filled with the device id.
        val dialog = LoadingDialogFragment.newInstance("DeviceDetailAdapter", b.city)
        dialog.show(supportFragmentManager, "loadingDialogFragment")
        dialog.setContentCallback { str ->
            if (str == "Delete") {
                removeDevice(sensorModel!!.description, b)
            }
        }
    }

    private fun removeDevice(device: String, deviceModel: WeatherRecord) {
        val dialog: RemoveDeviceDialog = RemoveDeviceDialog.newInstance(device, deviceModel.id)
        dialog.show(supportFragmentManager, "removeDeviceDialogFragment")
        // After removal the device list is re-read from the cache, which switches the header to
        // the next device or leaves the screen.
        dialog.setOnRemoveListener {
            reloadSensorList()
        }
    }

    // Mirrors observeViewModels; pairing it with onPause prevents the same observers from piling
    // up on each resume.
    private fun unobserveViewModels() {
        deviceViewModel.updateResponse.removeObservers(this)
        deviceViewModel.failure.removeObservers(this)
        propertyViewModel.sensorHistoryResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    private fun updateDeviceNameRequest(deviceModel: WeatherRecord) {
        showProgress(this)
        // The device id lives in the record's city field; the new name was already written into
        // region by the rename dialog.
        val deviceId = deviceModel.city
        val body = DeviceUpdateBodyModel().apply {
            name = deviceModel.region
        }
        deviceViewModel.updateDevice(deviceId, body)
    }

    private fun showRenameDeviceDialog(deviceName: String, b: WeatherRecord) {
        val dialog: DeviceRenameDialog = DeviceRenameDialog.newInstance(deviceName)
        dialog.show(supportFragmentManager, "deviceRenameDialogFragment")
        // Sets the flag and mutates the record before sending, so the updateResponse observer
        // treats the reply as expected and reloadSensorList can refresh the header.
        dialog.setOnConfirmListener { name ->
            isLoadingMore = true
            b.region = name
            updateDeviceNameRequest(b)
        }
    }

    private fun observeViewModels() {
        deviceViewModel.updateResponse.observe(this, object : Observer<DeviceUpdateResponse> {
            override fun onChanged(response: DeviceUpdateResponse) {
                val message = "deviceUpdateLiveData " + isLoadingMore + " " + response.result.code + " " + response.result.msg + " " + response.payload
                // Replies that arrive while no request is pending are dropped. Expected replies
                // always dismiss the dialog and clear the flag, even when the result code is not
                // success.
                if (isLoadingMore){
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        if (response.payload != null) {
                            reloadSensorList()
                            showRenameSuccessMessage()
                        }
                    }
                    dismissDialog() // Hide dialog
                    isLoadingMore = false
                }
            }
        })
        // Any device failure ends the pending state regardless of the flag, so the progress dialog
        // never stays up.
        deviceViewModel.failure.observe(this, object : Observer<ResponseFailedModel> {
            override fun onChanged(response: ResponseFailedModel) {
                val message = "Observe deviceViewModel.responseFailedLiveData::${response.apiName} ${response.apiType} ${response.errorCode} ${response.error}"
                dismissDialog() // Hide dialog
                isLoadingMore = false
            }
        })
        propertyViewModel.sensorHistoryResult.observe(this, object : Observer<GetSensorHistoryResponse> {
            override fun onChanged(response: GetSensorHistoryResponse) {
                val message = "getSensorHistoryLiveData " + isLoadingMore + " " + response.result.code + " " + response.result.msg + " " + response.payload
                if (isLoadingMore){
                    if (response.result.code == ResultCode.SUCCESS.value) {
                        if (!response.payload.isNullOrEmpty()) {
                            // Once the last page has been seen, further non-empty replies are not
                            // appended.
                            if (!isLastPage) {
                                empty_layout.setVisibility(View.GONE)
                                adapter.addItems(response.payload!!)
                            }
                            // For example, a page of 7 items marks the end, while a full page of
                            // 10 allows one more scroll fetch.
                            isLastPage = response.payload!!.size < 10
                        }
                        else {
                            // An empty page only shows the empty state when nothing has been
                            // loaded; otherwise the existing rows stay visible.
                            if (adapter.getItemCount() == 0) {
                                empty_layout.setVisibility(View.VISIBLE)
                                img_no_result.setBackgroundResource(R.drawable.ic_history_empty)

                            }
                        }
                    }
                    dismissDialog() // Hide dialog
                    isLoadingMore = false
                }
            }
        })
        // Clears the pending state on any history failure so a later scroll can retry.
        propertyViewModel.responseFailedResult.observe(this, object : Observer<ResponseFailedModel> {
            override fun onChanged(response: ResponseFailedModel) {
                val message = "Observe propertyViewModel.responseFailedLiveData::${response.apiName} ${response.apiType} ${response.errorCode} ${response.error}"
                dismissDialog() // Hide dialog
                isLoadingMore = false
            }
        })
    }

    private fun showDeleteSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
    }
    private fun showRenameSuccessMessage() {
        showMessage(R.drawable.ic_success, getString(R.string.device_rename_success))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smoke_sensor_history)
        initViews()
    }

    override fun onPause() {
        super.onPause()
        unobserveViewModels()
    }

    // Observers must be attached before loadHistory issues its request, or the reply would arrive
    // with no listener; reloadSensorList runs first so the header reflects the current cache.
    override fun onResume() {
        super.onResume()
        observeViewModels()
        reloadSensorList()
        loadHistory()
    }

    override fun onRefresh() {
        // The one-second delay lets the refresh spinner show before it is hidden and the history
        // is reloaded from offset 0.
        Handler(Looper.getMainLooper()).postDelayed({
            swipe_refresh!!.setRefreshing(false)
            pageOffset = 0
            isLastPage = false
            loadHistory()
        }, 1000)
    }
}
