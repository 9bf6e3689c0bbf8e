package com.evsato.premo.device

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.core.BaseActivity
import com.evsato.premo.R
import app.adapter.DoorLockHistoryAdapter
import app.adapter.DeviceType as SensorType
import app.database.CacheStore
import app.data.type.ApiSensorType
import app.data.type.DeviceType
import app.data.type.LockCommand
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import app.data.model.hub.WeatherCondition as SensorModel
import app.data.model.hub.WeatherRecord
import app.dialog.DeleteLockDialog
import app.dialog.DeviceDetailDialog
import app.dialog.DeviceRenameDialog
import app.dialog.LoadingDialogFragment
import app.dialog.RemoveDeviceDialog
import app.dialog.SetPinCodeDialog
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.device.body.DeviceControlBodyModel
import com.evsato.premo.sdk.api.model.device.body.DeviceUpdateBodyModel
import kotlinx.android.synthetic.main.activity_door_lock_history.*
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 도어락 디바이스 히스토리 화면
 */
class DoorLockHistoryActivity : BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener {

    /** 리스트 Adapter */
    private lateinit var adapter: DoorLockHistoryAdapter
    private val deviceViewModel: DeviceRepository by viewModel()
    private val propertyViewModel: PropertyViewModel by viewModel()

    /**
     * 센서 정보
     */
    private var sensor: SensorModel? = null

    /**
     * 디바이스 정보
     */
    private var device: WeatherRecord? = null

    /**
     * Hub Id(Property Id)
     */
    private var hubId: String? = null

    /**
     * 마지막 페이지
     */
    private var lastPage = false

    /**
     * 시작 인덱스
     */
    private var historyOffset = 0

    private var loading = false
    private var logTag = "DoorLockHistoryActivity"

    @SuppressLint("SimpleDateFormat")
    private fun setupViews() {
        swipe_refresh.setOnRefreshListener(this)
        detail_doorlock_btn.setOnClickListener {
            // 디바이스 상세 Dialog를 표시
            showDoorLockDetailDialog()
        }
        back.setOnClickListener { onBackPressed() }
        // onScrolled runs on every scroll step and after layout passes, so the end-of-list check
        // runs often.
        doorlock_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager
                setHistoryData(layoutManager, recyclerView.adapter)
            }
        })

        // 센서 종류
        if (intent.hasExtra(EXTRA_SENSOR)) sensor = intent.getSerializableExtra(EXTRA_SENSOR) as SensorModel
        // The intent must carry EXTRA_SENSOR whose first item is a WeatherRecord. A missing extra,
        // an empty list or another type throws here.
        val doorLock = sensor!!.items[0]

        // 선택된 디바이스를 설정한다.
        device = doorLock
        tv_doorlock_name.text = device!!.region

        // Device ids not listed keep the image set by the layout.
        if (device!!.id == DeviceType.DOORLOCK_EVSATO_GKDL_1000Z.value) {
            driveLockImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_gkdl_1000z))
        } else if (device!!.id == DeviceType.DOORLOCK_EVSATO_GKDL_5100Z.value) {
            driveLockImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_gkdl_5100z))
        } else if (device!!.id == DeviceType.DOORLOCK_EVSATO_GKDL_8000Z.value) {
            driveLockImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_lock_gkdl_8000z))
        }

        // 이력 관련 어댑터
        adapter = DoorLockHistoryAdapter()
        doorlock_recycler_view.adapter = adapter
    }

    /**
     * 히스토리 데이터를 세팅한다
     */
    private fun setHistoryData(layoutManager: RecyclerView.LayoutManager?, adapter: RecyclerView.Adapter<*>?) {

        // A hidden row has no height: at the list's end it sits on the bottom edge, where it counts
        // as completely visible but not as visible.
        val pos = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

        // findLastCompletelyVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when nothing is shown,
        // so an empty list also passes this check, because pos + 1 equals itemCount 0.
        if (adapter != null && pos + 1 == adapter.itemCount && !loading && !lastPage) {
            loading = true

            // 서버가 받는 리미트 값은 한번에 10개 정도 값
            val historyUnit = 10

            // Each end-of-list hit moves the offset by one page, for example 0, 10, 20, 30.
            // historyUnit, offsetUnit "10" and the size < 10 check in the history observer
            // must all change together, or pages overlap or skip rows.
            historyOffset += historyUnit

            propertyViewModel.fetchSensorHistory(
                propertyId = hubId!!,
                dev_cat = ApiSensorType.DOORLOCK.value.toString(),
                offset = historyOffset.toString(),
                limit = "10"
            )

        }
    }

    /**
     * 센서 정보를 가지고 온다.
     */
    private fun loadSensorHistory(propertyId: String) {
        loading = true
        showProgress(this)
        propertyViewModel.fetchSensorHistory(
            propertyId = propertyId,
            dev_cat = ApiSensorType.DOORLOCK.value.toString(),
            offset = "0",
            limit = "10"
        )
    }

    private fun setupObservers() {
        // 입력: 업데이트 결과
        deviceViewModel.updateResponse.observe(this, Observer {
            // 업데이트 Observer
            // 디바이스 업데이트 : 성공여부와 관계없이 PROGRESS버튼 제거와 다이얼로그를 제거한다.
            Log.e(logTag, "deviceUpdateLiveData $loading ${it.result.code} ${it.result.msg} ${it.payload}")
            // The dialog is dismissed and loading cleared only when this screen made the request,
            // whether or not it succeeded.
            if (loading) {
                if (it.result.code == ResultCode.SUCCESS.value) {
                    if (it.payload != null) {

                        // 디바이스 리스트를 갱신한다.
                        refreshDeviceList()
                        // 완료 다이얼로그를 표시한다
                        showRenameSuccess()
                    }
                }
                dismissDialog()
                loading = false
            }
        })

        deviceViewModel.controlResult.observe(this, Observer {
            // 컨트롤 Observer
            Log.e(logTag, "deviceControlLiveData -> $loading ${it.result.code} ${it.result.msg}")
            // Unlike the update observer, the dismiss and reset below run even when loading is
            // false.
            if (loading) {
                if (it.result.code == ResultCode.SUCCESS.value) {
                    // 마스터 핀 코드를 설정이 완료 되었으므로 완료 다이얼로그를 표시한다
                    showMasterPinSetSuccess()
                }
            }
            dismissDialog()
            loading = false
        })

        // A failed request ends, so paging can go on.
        deviceViewModel.failure.observe(this, Observer {
            // 실패 Observer
            Log.e(logTag, "Observe deviceViewModel.responseFailedLiveData::${it.apiName} ${it.apiType} ${it.errorCode} ${it.error}")
            // 다이얼로그 RELEASE
            dismissDialog()
            loading = false
        })


        propertyViewModel.sensorHistoryResult.observe(this, Observer {
            // 디바이스 히스토리 반환 Observer
            Log.e(logTag, "getSensorHistoryLiveData $loading ${it.result.code} ${it.result.msg} ${it.payload}")
            // LiveData hands its latest value to a newly added observer, and observers are added
            // again on every onResume. The loading flag makes this screen handle only results of
            // requests it started.
            if (loading) {
                if (it.result.code == ResultCode.SUCCESS.value) {
                    // On success the payload must be non-null, because !! throws on null;
                    // isNullOrEmpty here only decides between empty and non-empty.
                    if (!it.payload!!.isNullOrEmpty()) {
                        // Once lastPage is set, any later non-empty page is dropped until
                        // onRefresh clears the flag.
                        if (!lastPage) {
                            // 이력 관련 데이터 정보가 하나라도 있을 경우는 안내 문구를 제거한다.
                            empty_layout.visibility = View.GONE
                            // 리스트 정보를 어댑터 아이템에 추가
                            adapter.addItems(it.payload!!)
                        }

                        // A page shorter than the unit marks the end, for example 7 rows. A full
                        // page of exactly 10 does not, so one more request is made, returns empty
                        // and adds nothing.
                        lastPage = it.payload!!.size < 10

                    } else {
                        // The empty notice appears only when no rows are shown, so an empty later
                        // page keeps the rows already loaded.
                        if (adapter.itemCount == 0) {
                            // 센서 이력 관련 정보가 없는 경우
                            empty_layout.visibility = View.VISIBLE
                            no_history_image.setBackgroundResource(R.drawable.ic_history_empty)
                        }
                    }
                }
                dismissDialog()
                loading = false
            }
        })
        propertyViewModel.responseFailedResult.observe(this, Observer {
            Log.e(logTag, "Observe propertyViewModel.responseFailedLiveData::${it.apiName} ${it.apiType} ${it.errorCode} ${it.error}")
            // 다이얼로그 RELEASE
            dismissDialog()
            loading = false
        })
    }

    /**
     * 디바이스 이름 변경 성공 메시지 표시
     */
    private fun showRenameSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.device_rename_success))
    }

    /**
     * 디바이스 삭제 성공 메시지 표시
     */
    private fun showDeleteDeviceSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.delete_device_success))
    }

    /**
     * 마스터 패스코드 변경 성공 메시지 표시
     */
    private fun showMasterPinSetSuccess() {
        showMessage(R.drawable.ic_success, getString(R.string.master_pincode_set_success))
    }

    /**
     * 마스터 패스코드 변경 실패 메시지 표시
     */
    private fun showMasterPinSetError() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.master_pincode_set_error))
    }

    /**
     * 핀코드 일치여부 에러 메시지 표시
     */
    private fun showPinMismatchError() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.pincode_mismatch))
    }

    private fun unobserveViewModels() {
        // 옵저버 해제
        deviceViewModel.updateResponse.removeObservers(this@DoorLockHistoryActivity)
        deviceViewModel.controlResult.removeObservers(this@DoorLockHistoryActivity)
        deviceViewModel.failure.removeObservers(this@DoorLockHistoryActivity)
        propertyViewModel.sensorHistoryResult.removeObservers(this@DoorLockHistoryActivity)
        propertyViewModel.responseFailedResult.removeObservers(this@DoorLockHistoryActivity)
    }

    /**
     * 상세설정 버튼 클릭 콜백
     */
    private fun showDoorLockDetailDialog() {
        val detailDialog = DeviceDetailDialog.newInstance(sensor!!.description, device!!.region, device!!.active)
        detailDialog.show(supportFragmentManager, "doorlockDetailDialogFragment")
        detailDialog.setListener {
            // 상세 설정 다이얼로그의 결과 값.
            when (it) {
                "Rename" -> {
                    showRenameDialog(device!!.region, device!!)
                }
                "Delete" -> {
                    // 선택한 디바이스를 삭제한다.
                    showDeleteConfirmDialog(device!!.region, device!!)
                }
                else -> {
                    // The master pin dialog opens only for devices whose active flag, taken from
                    // supportMasterPin, is true.
                    if (device!!.active) {
                        // 마스터 핀 코드 변경 Dialog를 표시한다.
                        showSetMasterPinDialog(device!!)
                    }
                }
            }
        }
    }

    /**
     * 마스터 핀 변경 Dialog 표시
     *
     * @param device 선택 디바이스
     */
    private fun showSetMasterPinDialog(device: WeatherRecord) {
        val setMasterPinDialog = SetPinCodeDialog.newInstance()
        setMasterPinDialog.show(supportFragmentManager, "setNewMasterPinCodeDialogFragment")
        setMasterPinDialog.setOnPinCodeListener { type, newPinCode ->
            when (type) {
                "success" -> {
                    // 마스터 핀코드 설정
                    loading = true
                    setMasterPinCode(device, newPinCode)
                }
                "security" -> {
                    // 보안 오류
                    showMasterPinSetError()
                }
                "mismatch" -> {
                    // 비밀번호 일치 여부 오류
                    showPinMismatchError()
                }
            }
        }
    }

    /**
     * 디바이스 이름 변경 Dialog 표시
     *
     * @param name 디바이스 이름
     * @param device 선택 디바이스
     */
    private fun showRenameDialog(name: String, device: WeatherRecord) {
        val renameDialog = DeviceRenameDialog.newInstance(name)
        renameDialog.show(supportFragmentManager, "deviceRenameDialogFragment")
        renameDialog.setOnConfirmListener { newName ->
            // 디바이스 이름 변경
            loading = true
            // The new name is written into the record only while the update body reads it; the
            // record keeps the saved name until the server answers.
            val oldName = device.region
            device.region = newName
            updateDeviceName(device)
            device.region = oldName
        }
    }

    /**
     * 디바이스 삭제 확인 Dialog 표시
     *
     * @param message 메시지 타입
     * @param device 선택 디바이스
     */
    private fun showDeleteConfirmDialog(message: String, device: WeatherRecord) {
        // 삭제 여부 확인을 위한 Dialog
        val deleteDialog = DeleteLockDialog.newInstance(message)
        deleteDialog.show(supportFragmentManager, "lockDeleteDialogFragment")
        deleteDialog.setOnDeleteListener {
            // Deletion goes through three dialogs, and each one moves on only when it reports
            // "Delete".
            if (it == "Delete") showDeviceDetailDialog(device)
        }
    }

    /**
     * 디바이스 삭제 진행 Dialog 표시
     *
     * @param device 실제 삭제될 디바이스
     */
    private fun showDeviceDetailDialog(device: WeatherRecord) {

        val loadingDialog =
            LoadingDialogFragment.newInstance("DeviceDetailAdapter", device.city)
        loadingDialog.show(supportFragmentManager, "loadingDialogFragment")

        loadingDialog.setContentCallback {
            if (it == "Delete") {
                // 디바이스 삭제를 진행한다.
                showRemoveDeviceDialog(sensor!!.description, device)
            }
        }
    }

    /**
     * 디바이스 삭제 Dialog 표시
     *
     * @param message 선택한 센서 디바이스 타입
     * @param deviceModel 실제 삭제될 디바이스
     */
    private fun showRemoveDeviceDialog(message: String, deviceModel: WeatherRecord) {
        // 장치 연결을 해지하기 위한 다이얼로그 표시
        val removeDialog = RemoveDeviceDialog.newInstance(message, deviceModel.id)
        removeDialog.show(supportFragmentManager, "removeDeviceDialogFragment")
        removeDialog.setOnRemoveListener {
            // 디바이스 리스트를 갱신한다.
            refreshDeviceList()
        }
    }

    /**
     * 선택한 디바이스의 이름을 변경한다.
     *
     * @param device 선택한 디바이스 정보.
     */
    private fun updateDeviceName(device: WeatherRecord) {
        // 선택 디바이스의 이름을 변경요청한다.
        showProgress(this)

        val body = DeviceUpdateBodyModel()
        body.name = device.region

        deviceViewModel.updateDevice(
            id = device.city,
            deviceUpdateBodyModel = body)
    }

    /**
     * 마스터 핀 코드를 설정한다.
     * @param device 선택한 디바이스 정보.
     * @param pinCode 설정할 디바이스 핀 코드
     */
    private fun setMasterPinCode(device: WeatherRecord, pinCode: String) {
        // Exceptions while building or sending the control request are only printed.
        try {
            showProgress(this)

            val cmdParams = arrayListOf<String>()
            cmdParams.add(pinCode)
            val body = DeviceControlBodyModel()
            body.devType = device.id
            body.cmdCode = LockCommand.UPDATE_MASTER_PIN_CODE.value
            body.cmdParams = cmdParams

            deviceViewModel.controlDevice(
                id = device.city,
                deviceControlBodyModel = body)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 등록 디바이스정보를 가지고 온다.
     * @return 등록 디바이스 정보를 리턴한다.
     */
    private fun findDevices(hubId: String, sensorTypeReg: SensorType): ArrayList<WeatherRecord> {
        val deviceLit = arrayListOf<WeatherRecord>()
        val hubDevice = CacheStore.getHubs()
        hubDevice.forEach {
            if (it.id == hubId) {
                // A hub with a null list gets an empty list written back into the cached hub
                // object.
                if (it.deviceList == null) {
                    // 등록 디바이스가 없으므로 새로 만든다.
                    it.deviceList = ArrayList()
                }
                it.deviceList!!.forEach { deviceModel ->
                    if (toSensorType(deviceModel.type) == sensorTypeReg) {
                        // The fields map as follows: type goes to id, device id to city, name to
                        // region, model name to country and supportMasterPin to active. The server
                        // calls use city as the device id.
                        deviceLit.add(
                            WeatherRecord().apply {
                                id = deviceModel.type
                                city = deviceModel.id
                                region = deviceModel.name
                                country = deviceModel.modelName
                                active = deviceModel.supportMasterPin
                            }
                        )
                    }
                }
            }
        }
        return deviceLit
    }

    private fun toSensorType(deviceType: Int): SensorType {
        return when (deviceType) {
            DeviceType.Z_WAVE_HUB_PREMO.value -> SensorType.Z_WAVE_HUB
            DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> SensorType.DOOR_SENSOR
            DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> SensorType.SMOKE_SENSOR
            DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> SensorType.MOTION_SENSOR
            DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> SensorType.ENVIRONMENT_SENSOR
            DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> SensorType.GAS_SENSOR
            else -> {
                // Types in 2000..2999 inclusive that no case above matches map to DOOR_LOCK, for
                // example 2500. Anything else is UNKNOWN.
                if (deviceType in 2000..2999) {
                    SensorType.DOOR_LOCK
                } else {
                    SensorType.UNKNOWN
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_door_lock_history)
        setupViews()
    }

    override fun onPause() {
        super.onPause()
        unobserveViewModels()
    }

    override fun onResume() {
        super.onResume()
        // Observers are registered before any request so that replies to refreshDeviceList and
        // reloadHistory are received. onPause removes them again so they are never added twice.
        setupObservers()
        // 디바이스 리스트를 갱신한다.
        refreshDeviceList()
        reloadHistory()
    }

    override fun onRefresh() {
        // The spinner is hidden and paging state is reset one second after the pull, then the list
        // reloads from offset 0.
        Handler().postDelayed({
            swipe_refresh.isRefreshing = false
            historyOffset = 0
            lastPage = false
            reloadHistory()
        }, 1000)
    }


    /**
     * 선택한 디바이스의 이력을 다시 로드한다.
     */
    private fun reloadHistory() {
        // This sets hubId, which the end-of-list fetch needs. That fetch uses hubId!!, so
        // reloadHistory must run before any scroll paging.
        hubId = CacheStore.getSelectedHub(this).id
        historyOffset = 0
        lastPage = false
        // Rows are cleared before the offset-0 request so that the first page is not appended to
        // old rows.
        adapter.clear()
        loadSensorHistory(hubId!!)
    }

    /**
     * 등록 디바이스 리스트를 갱신한다.
     */
    private fun refreshDeviceList() {
        // sensor.name is passed as the hub id and sensor.type as the sensor type.
        val devices = findDevices(sensor!!.name, sensor!!.type)
        devices.forEach {
            Log.e(logTag, "listUpdate : ${it.city} ${it.region}")
        }
        // The first matching device replaces the current one. If none match, MainActivity is shown
        // with the registered_devices message.
        if (devices.size > 0) {
            // 선택된 디바이스를 갱신한다.
            device = devices[0]
            tv_doorlock_name.text = devices[0].region
        } else {
            // 현재 선택한 센서의 등록정보가 없는 경우
            val errorMessage = getString(R.string.registered_devices)
            MainActivity.show(this,errorMessage,true)
        }
    }


    /**
     * start passes the sensor as a Serializable extra under EXTRA_SENSOR, which setupViews
     * requires.
     */
    companion object {
        /** 센서 정보 */
        const val EXTRA_SENSOR = "sensor"

        /**
         * 액티비티 시작을 위한 인자
         */
        fun start(context: Context, sensor: SensorModel) {
            val intent = Intent(context, DoorLockHistoryActivity::class.java)
            intent.putExtra(EXTRA_SENSOR, sensor)
            context.startActivity(intent)
        }
    }
}
