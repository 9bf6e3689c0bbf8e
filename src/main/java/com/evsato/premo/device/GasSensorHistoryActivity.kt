/*
 * Shows a paged history list for a gas sensor of the selected property and lets the user rename or
 * remove that sensor. The WeatherCondition passed in the intent supplies a hub id and a device
 * type, which are matched against the cached hub list to pick the record that the rename and
 * delete dialogs act on. History arrives through PropertyViewModel.sensorHistoryResult in pages of
 * 10: onResume loads the first page and the scroll listener asks for later ones. Observers are
 * attached in onResume and detached in onPause, and the shared isRequesting flag lets a response
 * through only while this screen has a request outstanding.
 */
package com.evsato.premo.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.BaseActivity
import com.evsato.premo.R
import app.adapter.DeviceType
import app.adapter.GasSensorHistoryAdapter
import app.data.model.hub.WeatherCondition
import app.data.model.hub.WeatherRecord
import app.dialog.DeviceDeleteDialog
import app.dialog.DeviceRenameDialog
import app.dialog.HubSensorDetailDialog
import app.dialog.LoadingDialogFragment
import app.dialog.RemoveDeviceDialog
import com.evsato.premo.home.MainActivity
import app.database.CacheStore
import app.data.type.ApiSensorType
import app.data.type.DeviceType as DeviceModelType
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import com.evsato.premo.sdk.api.model.device.response.DeviceUpdateResponse
import com.evsato.premo.sdk.api.model.property.response.sensorhistory.GetSensorHistoryResponse
import kotlinx.android.synthetic.main.activity_gas_sensor_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.ArrayList

class GasSensorHistoryActivity : BaseActivity() ,SwipeRefreshLayout.OnRefreshListener{

    private val deviceViewModel: DeviceRepository by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()

    /**
     * Read from the "sensor" intent extra in setupViews; its name serves as the hub id and its
     * type as the device kind to look up, and both are dereferenced with !! throughout.
     */
    private var sensor: WeatherCondition? = null
    /**
     * First matching device found by refreshSelectedDevice; the rename and delete flows act on
     * this record.
     */
    private var selectedDevice: WeatherRecord? = null
    private lateinit var adapter: GasSensorHistoryAdapter
    /**
     * True while a history or rename request is in flight; it blocks further page requests from
     * scrolling and makes the observers ignore replies this screen did not ask for.
     */
    private var isRequesting: Boolean = false
    /**
     * Set when a page comes back empty or with fewer than 10 items, which stops further page
     * requests until the list is reloaded.
     */
    private var isEndOfList = false
    private var tag3 = "GasSensorHistoryActivity"

    /**
     * Offset of the last requested page: 0 for the first, raised by 10 per scrolled page and
     * lowered by 10 when a request fails.
     */
    private var pageOffset = 0
    private var hubId:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gas_sensor_history)

        this.setupViews()

    }

    override fun onPause() {
        super.onPause()
        // Observers are removed here and registered again in onResume, so repeated resumes do not
        // stack duplicate observers.
        this.removeObservers()
    }

    override fun onResume() {
        super.onResume()
        this.observeViewModels()

        // The device lookup is repeated on every resume, which picks up renames or removals, and
        // the history then restarts from the first page.
        this.refreshSelectedDevice()
        this.reloadHistory()
    }
    override fun onRefresh() {

        // After a one second delay the spinner is hidden and the list restarts from offset 0.
        Handler().postDelayed({
            swipe_refresh.isRefreshing = false
            pageOffset = 0
            isEndOfList = false
            reloadHistory()
        }, 1000)
    }
    private fun setupViews() {
        swipe_refresh.setOnRefreshListener(this)
        tv_back.setOnClickListener {
            onBackPressed()
        }
        iv_more.setOnClickListener {
            showSensorOptions()
        }
        gas_sensor_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val layoutManager = recyclerView.layoutManager as LinearLayoutManager

                // Request the next page once the last item becomes visible.
                val lastVisible = layoutManager.findLastVisibleItemPosition()
                val count = recyclerView.adapter?.itemCount
                // Worked example: with 10 rows shown, last visible position 9 plus 1 equals the
                // count of 10, so the page at offset 10 is requested; a zero count, a pending
                // request or an ended list skips it.
                if (count != null && count > 0 && lastVisible + 1 == count && !isRequesting && !isEndOfList) {
                    isRequesting = true

                    // The offset moves by the page size of 10, so requests go to 10, 20, 30.
                    pageOffset += 10
                    propertyViewModel.fetchSensorHistory(hubId!!,ApiSensorType.GAS_SENSOR.value.toString(), pageOffset.toString(), "10")
                }
            }
        })
        if (intent.hasExtra("sensor")) {
            sensor = intent.getSerializableExtra("sensor") as WeatherCondition
        }
        // Requires at least one item in the passed sensor; refreshSelectedDevice later replaces
        // this text with the cached device name.
        tv_gas_sensor_name.text = sensor!!.items[0].region

        adapter = GasSensorHistoryAdapter()
        gas_sensor_recycler_view.adapter = adapter
    }

    private fun showSensorOptions() {
        // Relies on selectedDevice having been set by refreshSelectedDevice in onResume; a
        // "Rename" result opens the rename flow and any other result opens the delete flow.
        val dialog = HubSensorDetailDialog.newInstance(sensor!!.name,selectedDevice!!.region)
        dialog.show(supportFragmentManager, "hubSensorDetailDialogFragment")
        dialog.setOnContentListener {

            when (it) {
                "Rename" -> showRenameDeviceDialog(selectedDevice!!.region,selectedDevice!!)
                else -> showDeleteDeviceDialog(sensor!!.name,selectedDevice!!.region,selectedDevice!!)
            }
        }
    }

    /**
     * Collects each device of the hub whose id equals hubId and whose mapped type equals type,
     * copying it into a WeatherRecord: id holds the device type code, city the device id, region
     * the name, country the model name and active the supportMasterPin value. A null device list
     * on the cached hub is replaced by an empty one, changing the cached model itself; no match
     * yields an empty list.
     */
    private fun findHubDevices(hubId: String, type: DeviceType): ArrayList<WeatherRecord> {
        val result = ArrayList<WeatherRecord>()
        for (model in CacheStore.getHubList()) {
            if (model.id == hubId) {
                if (model.deviceList == null) model.deviceList = ArrayList()
                for (device in model.deviceList!!) {
                    val sensorType = mapSensorType(device.type)
                    if (sensorType == type) {
                        val r = WeatherRecord()
                        r.id = device.type
                        r.city = device.id
                        r.region = device.name
                        r.country = device.modelName
                        r.active = device.supportMasterPin
                        result.add(r)
                    }
                }
            }
        }
        return result
    }

    private fun showDeleteDeviceDialog(
        deviceTypeName: String,
        deviceName: String,
        b: WeatherRecord
    ) {
        // Confirming here does not delete anything; it opens the device detail dialog, whose
        // "Delete" result leads on to RemoveDeviceDialog.
        val dialog = DeviceDeleteDialog.newInstance(deviceTypeName, deviceName)
        dialog.show(supportFragmentManager, "deviceDeleteDialogFragment")
        dialog.setActionCallback {
            showDeviceDetailDialog(b)
        }
    }

    /**
     * Exact model codes are checked first, so a code equal to one of them maps there even if it
     * also lies in 2000..2999; any other code from 2000 through 2999 becomes DOOR_LOCK and
     * everything else UNKNOWN.
     */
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
            sensorType in 2000..2999 -> {
                DeviceType.DOOR_LOCK
            }
            else -> {
                DeviceType.UNKNOWN
            }
        }
    }

    /**
     * Always asks for the first page (offset "0", size "10") regardless of pageOffset, and sets
     * isRequesting so the history observer accepts the reply.
     */
    private fun requestSensorHistory(propertyId: String) {
        isRequesting = true
        showProgress(this)
        propertyViewModel.fetchSensorHistory(propertyId,ApiSensorType.GAS_SENSOR.value.toString(), "0", "10")
    }

    /**
     * Reads the hub id from the selected property, resets paging and clears the adapter before
     * requesting, so a reload never appends to old rows.
     */
    private fun reloadHistory() {
        hubId =  CacheStore.getSelectedProperty(this).id
        pageOffset = 0
        isEndOfList = false
        adapter.clearItems()
        requestSensorHistory(hubId!!)
    }


    private fun refreshSelectedDevice() {
        // The first matching record becomes the selected device and its name is shown. If the hub
        // has no matching device, for example after removal, the user is sent to MainActivity with
        // the registered devices message.
        val list = findHubDevices(sensor!!.name,sensor!!.type)
        for(deviceModel in list){
            val text = "listUpdate : " + deviceModel.city + " " + deviceModel.region
        }
        if (list.size > 0) {
            selectedDevice = list[0]
            tv_gas_sensor_name.text = selectedDevice!!.region
        } else {
            MainActivity.startWithMessage(this, getString(R.string.registered_devices), true)

        }
    }

    private fun showDeviceDetailDialog(b: WeatherRecord) {
        // The device id, held in city, is passed to the detail dialog; only its "Delete" result is
        // handled.
        val dialog = LoadingDialogFragment.newInstance("DeviceDetailAdapter", b.city)
        dialog.show(supportFragmentManager, "loadingDialogFragment")
        dialog.setContentCallback {
            when (it) {
                "Delete" -> showRemoveDeviceDialog(sensor!!.name,b)
            }
        }
    }

    private fun showRemoveDeviceDialog(device: String, deviceModel: WeatherRecord) {
        // The record's id, holding the device type code, is passed along with the hub name; after
        // removal the device lookup is repeated, which leaves this screen if nothing matches any
        // more.
        val dialog = RemoveDeviceDialog.newInstance(device, deviceModel.id)
        dialog.show(supportFragmentManager, "removeDeviceDialogFragment")
        dialog.setOnRemoveListener {
            refreshSelectedDevice()
        }
    }

    private fun removeObservers() {
        deviceViewModel.updateResponse.removeObservers(this)
        deviceViewModel.failure.removeObservers(this)
        propertyViewModel.sensorHistoryResult.removeObservers(this)
        propertyViewModel.responseFailedResult.removeObservers(this)
    }

    private fun updateDeviceNameRequest(deviceModel: WeatherRecord) {
        showProgress(this)
        // city carries the device id, and region has already been overwritten with the new name by
        // the rename dialog.
        val deviceId = deviceModel.city
        val body = DeviceUpdateBodyModel()
        body.name = deviceModel.region

        deviceViewModel.updateDevice(deviceId, body)
    }

    private fun showRenameDeviceDialog(deviceName: String, b: WeatherRecord) {
        val dialog = DeviceRenameDialog.newInstance(deviceName)
        dialog.show(supportFragmentManager, "deviceRenameDialogFragment")
        dialog.setOnConfirmListener {
            // Sets isRequesting so the update observer handles the reply; the new name is written
            // into the record before the request is sent.
            isRequesting = true
            b.region = it
            updateDeviceNameRequest(b)
        }
    }

    private fun observeViewModels() {
        deviceViewModel.updateResponse.observe(this, Observer<DeviceUpdateResponse> { deviceRenameResponse ->
            val text = "deviceUpdateLiveData " + isRequesting + " " + deviceRenameResponse.result.code + " " +
                    deviceRenameResponse.result.msg + " " + deviceRenameResponse.payload
            // The device is looked up again and a success message shown only for a SUCCESS code
            // with a payload; the progress dialog is dismissed and the flag cleared either way.
            if (isRequesting) {
                if (deviceRenameResponse.result.code == ResultCode.SUCCESS.value) {
                    if (deviceRenameResponse.payload != null) {
                        refreshSelectedDevice()
                        showRenameSuccess()
                    }
                }
                dismissDialog()
                isRequesting = false
            }
        })
        deviceViewModel.failure.observe(this, Observer<ResponseFailedModel> { errorResponse ->
            val text = "Observe deviceViewModel.failure::" + errorResponse.apiName + " " +
                    errorResponse.apiType + " " + errorResponse.errorCode + " " + errorResponse.error
            dismissDialog()
            isRequesting = false
        })
        propertyViewModel.sensorHistoryResult
            .observe(this, Observer<GetSensorHistoryResponse> { getSensorHistoryResponse ->
                val text = "getSensorHistoryLiveData " + isRequesting + " " + getSensorHistoryResponse.result.code + " " +
                        getSensorHistoryResponse.result.msg + " " + getSensorHistoryResponse.payload
                if (isRequesting) {
                    if (getSensorHistoryResponse.result.code == ResultCode.SUCCESS.value) {
                        // An empty page ends paging and shows the empty layout only if no rows
                        // exist yet. A non-empty page is appended unless paging had already ended,
                        // and a short page ends paging: 7 items sets isEndOfList to true, while 10
                        // leaves it false.
                        if (getSensorHistoryResponse.payload!!.isEmpty()) {
                            isEndOfList = true
                            if (adapter.itemCount == 0) {
                                empty_layout.visibility = View.VISIBLE
                                ic_sensor.setBackgroundResource(R.drawable.ic_history_empty)
                            }

                        } else {
                            if (!isEndOfList) {
                                empty_layout.visibility = View.GONE
                                adapter.addItems(getSensorHistoryResponse.payload!!)
                            }
                            isEndOfList = getSensorHistoryResponse.payload!!.size < 10
                        }
                    }
                    dismissDialog()
                    isRequesting = false
                }
            })
        propertyViewModel.responseFailedResult.observe(this, Observer<ResponseFailedModel> { errorResponse ->
            val text = "Observe propertyViewModel.responseFailedResult::" + errorResponse.apiName + " " +
                    errorResponse.apiType + " " + errorResponse.errorCode + " " + errorResponse.error
            if (isRequesting) {
                // Rolls the offset back one page so the next scroll retries the page that failed;
                // an offset of 0 stays 0.
                if (pageOffset > 0) pageOffset -= 10
                isRequesting = false
            }
            dismissDialog()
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
         * Stores the sensor under the "sensor" extra that setupViews reads.
         */
        fun start(context: Context, sensor: WeatherCondition) {
            val intent = Intent(context, GasSensorHistoryActivity::class.java)
            intent.putExtra("sensor", sensor)
            context.startActivity(intent)
        }
    }
}
