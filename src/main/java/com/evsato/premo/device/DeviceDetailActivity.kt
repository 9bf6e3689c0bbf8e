/*
 * Lists the devices of one type that belong to a hub, and handles rename and delete actions on
 * that list. startActivity passes the hub id, device name and type name as intent extras, and
 * initViews reads them once in onCreate. Each onResume re-attaches the view model observers and
 * rebuilds the list from cached hub data; onPause detaches them. A rename sets isRenaming and
 * sends an update request. Only an update response that arrives while the flag is set reloads the
 * list. If no cached device matches, MainActivity is opened instead.
 */
package com.evsato.premo.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.core.BaseActivity
import app.adapter.DeviceDetailAdapter
import app.adapter.DeviceType
import app.database.CacheStore
import app.data.type.DeviceType as DeviceModelType
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.model.hub.WeatherRecord
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import kotlinx.android.synthetic.main.activity_device_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class DeviceDetailActivity : BaseActivity() {

    private var logTag = "DeviceDetailActivity"

    private lateinit var adapter: DeviceDetailAdapter

    /**
     * Koin's viewModel delegate supplies this repository and ties its lifetime to this activity.
     */
    private val viewModel: DeviceRepository by viewModel()

    private var hubId: String? = null
    private var deviceName: String? = null
    /**
     * Filled from the string written by startActivity, so the two must stay in step.
     */
    private var deviceTypeReg: DeviceType? = null

    // Set while a rename request is pending so only its response is handled
    private var isRenaming: Boolean = false

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_detail)

        initViews()
    }

    override fun onPause() {
        super.onPause()

        unobserveViewModel()
    }

    override fun onResume() {
        super.onResume()

        observeViewModel()
        loadDevices()
    }

    private fun initViews() {
        if (intent.hasExtra("hubId")) {
            hubId = intent.getStringExtra("hubId")
        }
        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName")
        }
        if (intent.hasExtra("deviceTypeRegName")) {
            // The extra holds DeviceType.toString(). Any name that parseDeviceType does not
            // recognise becomes UNKNOWN.
            deviceTypeReg = parseDeviceType(intent.getStringExtra("deviceTypeRegName")!!)
        }
        Log.d(logTag, "adapter hubId:$hubId deviceName:$deviceName deviceTypeReg:$deviceTypeReg")

        // The device_detail_title format string takes the selected property's name first and the
        // device name second.
        tv_title.text =
            String.format(
                Locale.getDefault(),
                getString(R.string.device_detail_title),
                CacheStore.getSelectedProperty(this)?.name,
                deviceName
            )

        tv_back.setOneClickListener {
            onBackPressed()
        }
    }

    /**
     * Finds the cached hub whose id matches and copies each of its devices whose numeric type maps
     * to sensorTypeReg into a WeatherRecord. The fields are reused: id holds the numeric type,
     * city the device id, region the name, country the model name and active supportMasterPin. If
     * no hub matches, the returned list is empty.
     */
    private fun collectDevices(hubId: String, sensorTypeReg: DeviceType): ArrayList<WeatherRecord> {
        val deviceList = ArrayList<WeatherRecord>()

        CacheStore.getZHubs().forEach {
            if (it.id == hubId) {
                // A null deviceList is replaced in place on the hub object returned by CacheStore.
                if (it.deviceList == null) {
                    it.deviceList = ArrayList()
                }

                it.deviceList!!.forEach { device ->
                    if (device.type.toSensorType() == sensorTypeReg) {
                        val record = WeatherRecord()
                        record.id = device.type
                        record.city = device.id
                        record.region = device.name
                        record.country = device.modelName
                        record.active = device.supportMasterPin
                        deviceList.add(record)
                    }
                }
            }
        }

        return deviceList
    }

    /**
     * The explicit model codes are checked first, then the range. For example, 2150 becomes
     * DOOR_LOCK unless it equals one of the codes above it. Any other value becomes UNKNOWN.
     */
    private fun Int.toSensorType(): DeviceType {
        return if (this == DeviceModelType.Z_WAVE_HUB_PREMO.value) {
            DeviceType.Z_WAVE_HUB
        } else if (this == DeviceModelType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value) {
            DeviceType.DOOR_SENSOR
        } else if (this == DeviceModelType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value) {
            DeviceType.SMOKE_SENSOR
        } else if (this == DeviceModelType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value) {
            DeviceType.MOTION_SENSOR
        } else if (this == DeviceModelType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value) {
            DeviceType.ENVIRONMENT_SENSOR
        } else if (this == DeviceModelType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value) {
            DeviceType.GAS_SENSOR
        } else if (this in 2000..2999) {
            DeviceType.DOOR_LOCK
        } else {
            DeviceType.UNKNOWN
        }
    }

    /**
     * Reverses the toString() used in startActivity. For example, the name from
     * DeviceType.GAS_SENSOR.toString() maps back to GAS_SENSOR.
     */
    private fun parseDeviceType(name: String): DeviceType {
        return when (name) {
            DeviceType.UNKNOWN.toString() -> DeviceType.UNKNOWN
            DeviceType.Z_WAVE_HUB.toString() -> DeviceType.Z_WAVE_HUB
            DeviceType.DOOR_LOCK.toString() -> DeviceType.DOOR_LOCK
            DeviceType.ENVIRONMENT_SENSOR.toString() -> DeviceType.ENVIRONMENT_SENSOR
            DeviceType.SMOKE_SENSOR.toString() -> DeviceType.SMOKE_SENSOR
            DeviceType.GAS_SENSOR.toString() -> DeviceType.GAS_SENSOR
            DeviceType.DOOR_SENSOR.toString() -> DeviceType.DOOR_SENSOR
            DeviceType.MOTION_SENSOR.toString() -> DeviceType.MOTION_SENSOR
            else -> DeviceType.UNKNOWN
        }
    }

    private fun loadDevices() {

        // This runs on every resume and after each rename or delete, so the list always reflects
        // the current cache.
        val deviceList = collectDevices(hubId!!, deviceTypeReg!!)

        deviceList.forEach {
            Log.d(logTag, "listUpdate : ${it.city} ${it.region}")
        }

        if (deviceList.size > 0) {
            showDevices(deviceList)
        } else {
            // When the filtered list is empty, the user is sent to MainActivity with the
            // registered-devices title instead of an empty screen.
            MainActivity.start(this, getString(R.string.registered_devices), true)
        }
    }

    private fun showDevices(deviceList: ArrayList<WeatherRecord>) {

        // A new adapter is built on each reload and replaces the previous one on the list view.
        adapter = DeviceDetailAdapter(supportFragmentManager, deviceName!!)

        list_detail_device.adapter = adapter

        adapter.addItems(deviceList)
        // The adapter reports actions as strings. "rename" marks a request as pending before
        // sending it. "delete" sends no request here; it only rebuilds the list from the cache and
        // shows a success message.
        adapter.setOnItemActionListener { event, deviceItem ->
            when (event) {
                "rename" -> {
                    isRenaming = true
                    updateDevice(deviceItem)
                }
                "delete" -> {
                    loadDevices()
                    showDeleteSuccessMessage()
                }
            }
        }
    }

    /**
     * This pairs with observeViewModel in onResume, so the observers are not registered twice
     * across pause and resume cycles.
     */
    private fun unobserveViewModel() {
        viewModel.updateResponse.removeObservers(this)
        viewModel.failure.removeObservers(this)
    }

    private fun updateDevice(deviceItem: WeatherRecord) {
        showProgress(this)

        // city carries the device id copied in collectDevices, and that value is passed as the
        // first argument of the update call.
        val hubId = deviceItem.city

        val bodyModel =
            DeviceUpdateBodyModel()
        // region carries the device name from the adapter's item.
        bodyModel.name = deviceItem.region

        viewModel.updateDevice(hubId, bodyModel)
    }

    private fun observeViewModel() {
        viewModel.updateResponse.observe(this) { response ->
            Log.d(
                logTag,
                "deviceUpdateLiveData $isRenaming ${response.result.code} ${response.result.msg} ${response.payload}"
            )

            // Responses that arrive with no rename pending are only logged. The list reloads only
            // when the code is SUCCESS and the payload is present. In every pending case the
            // dialog closes and the flag clears.
            if (isRenaming) {
                if (response.result.code == ResultCode.SUCCESS.value && response.payload != null) {
                    loadDevices()
                    showRenameSuccessMessage()
                }
                dismissDialog()
                isRenaming = false
            }
        }

        // apiName is not checked, so a failure from any request on this view model ends a pending
        // rename.
        viewModel.failure.observe(this) { responseFailedModel ->
            Log.d(
                logTag,
                "Observe deviceViewModel.responseFailedLiveData::${responseFailedModel.apiName} ${responseFailedModel.apiType} ${responseFailedModel.errorCode} ${responseFailedModel.error}"
            )

            // Failures close the progress dialog and end any pending rename.
            dismissDialog()
            isRenaming = false
        }
    }

    private fun showDeleteSuccessMessage() {
        showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
    }

    private fun showRenameSuccessMessage() {
        showMessage(R.drawable.ic_success, getString(R.string.device_rename_success))
    }

    companion object {
        /**
         * The extra keys here must match the ones read in initViews. The type travels as its
         * toString() form and is parsed back on arrival.
         */
        fun startActivity(
            context: Context,
            hubId: String,
            deviceTypeReg: DeviceType,
            deviceName: String
        ) {
            val intent = Intent(context, DeviceDetailActivity::class.java)
            intent.putExtra("hubId", hubId)
            intent.putExtra("deviceName", deviceName)
            intent.putExtra("deviceTypeRegName", deviceTypeReg.toString())
            context.startActivity(intent)
        }
    }
}
