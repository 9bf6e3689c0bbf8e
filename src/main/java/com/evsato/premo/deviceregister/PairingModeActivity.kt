/*
 * Shows device-specific pairing instructions, then sends a device-creation request and runs a
 * countdown. Whichever comes first ends pairing: a success response, an error response, a request
 * failure, or the countdown running out. onCreate reads the extras and chooses the instruction
 * layout, subscribes to createResponse and failure, and then schedules activateDevice 500 ms later
 * through checkStart. The checkStarted flag gates both observers, and failureReported lets
 * finishPairing open the failure screen at most once. Success opens MatchActivity and failure
 * reopens HubPairingActivity with a false registration flag; both paths finish this activity.
 */
package com.evsato.premo.deviceregister

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import app.core.logd
import app.database.CacheStore
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.device.body.DeviceCreateBodyModel
import kotlinx.android.synthetic.main.activity_pairing_mode.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class PairingModeActivity : BaseActivity() {

    private val logTag = "PairingModeActivity"

    private val viewModel: DeviceRepository by viewModel()

    private var pairingDevice: String = ""
    private var deviceName: String = ""
    /**
     * Stays -1 when the extra is missing. A value of 2 switches the door-lock step 3 text, and the
     * value is handed back to HubPairingActivity on failure.
     */
    private var selectedItem: Int = -1

    /**
     * True from activateDevice until the first response or failure is handled. The observers
     * ignore any emission while it is false.
     */
    private var checkStarted: Boolean = false
    /**
     * Reset by checkStart. Once set, later failure calls to finishPairing still finish the
     * activity but do not start HubPairingActivity again.
     */
    private var failureReported: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    private var activationJob: Job? = null

    companion object {
        /**
         * The extra keys written here must match the keys readIntentExtras checks.
         */
        fun start(context: Context, device: String, deviceName: String, selectedItem: Int) {
            val intent = Intent(context, PairingModeActivity::class.java)
            intent.putExtra("pairingDevice", device)
            intent.putExtra("deviceName", deviceName)
            intent.putExtra("selectedItem", selectedItem)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing_mode)

        readIntentExtras()
        observeLiveData()
        checkStart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling within the first 500 ms keeps activateDevice from running. Cancelling the
        // timer keeps onFinish from calling finishPairing on a destroyed screen.
        activationJob?.cancel()
        countDownTimer?.cancel()
        unobserveLiveData()
    }

    private fun readIntentExtras() {
        if (intent.hasExtra("pairingDevice")) {
            // getStringExtra is nullable, and Kotlin's toString on null gives the text "null",
            // which matches no branch of the when below.
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }
        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName").toString()
        }
        if (intent.hasExtra("selectedItem")) {
            selectedItem = intent.getIntExtra("selectedItem", -1)
        }

        timer.text = (getString(R.string.ready))

        // Compares against localized resource strings, so the caller must pass these exact labels.
        // Any other value keeps the default layout, with no steps or image set.
        when (pairingDevice) {
            getString(R.string.premo_lock) -> {
                showDoorlockPairingSteps()
            }

            getString(R.string.environment_sensor), getString(R.string.smoke_sensor),getString(R.string.gas_sensor) -> {
                showSensorPairingSteps()
            }

            getString(R.string.motion_sensor), getString(R.string.door_sensor) -> {
                showButtonPairingSteps()
            }
        }
    }

    private fun unobserveLiveData() {
        viewModel.createResponse.removeObservers(this)
        viewModel.failure.removeObservers(this)
    }

    private fun observeLiveData() {

        viewModel.createResponse.observe(this) {
            logd(
                logTag,
                "deviceCreateLive -> $checkStarted ${it.result.code} ${it.result.msg}"
            )
            if (checkStarted) {

                if (it.result.code == ResultCode.SUCCESS.value) {
                    // The double-bang throws if a success result carries no payload.
                    onDeviceCreated(it.payload!!)
                } else {
                    logd(logTag, "failure")
                    finishPairing(false)
                }
                // Cleared after either branch, so a repeated emission is not handled a second
                // time.
                checkStarted = false
            }
        }

        viewModel.failure.observe(this) {
            val message = "responseFailedModel -> $checkStarted ${it.apiType} ${it.statusCode} ${it.message}"
            logd(logTag, message)
            logd(logTag, "Observer $message")
            if (checkStarted) {
                // Cleared before the 2 second wait, so a late createResponse or a second failure
                // during that wait is ignored.
                checkStarted = false
                GlobalScope.launch(Dispatchers.Main) {
                    delay(2000)
                    if (isActive) {
                        logd(logTag, "http error")
                        finishPairing(false)
                    }
                }
            }
        }
    }

    /*
     * 예외처리)
     *   1. 0초가 되기전 프로세스 완료 : createResponse, failure
     *   2. 0초 도달 : finishPairing
     */
    private fun checkStart() {
        checkStarted = false
        failureReported = false
        // Stored so onDestroy can cancel the request before it is sent.
        activationJob = GlobalScope.launch(Dispatchers.Main) {
            delay(500)
            if (isActive) {
                activateDevice()
            }
        }
    }

    private fun activateDevice() {

        // Set before createDevice so a response that arrives quickly is not dropped by the
        // observers.
        checkStarted = true
        logd(logTag, "Observe deviceActivateProcess::checkStart::$checkStarted")

        val body = DeviceCreateBodyModel()
        // The double-bang operator throws when no user is cached. The hub is the current property's.
        body.userId = CacheStore.getCurrentUser()!!.id
        // The hub is looked up from the current property's id. The same property id is then read
        // again for propId.
        val zHub = CacheStore.buildZHub(CacheStore.getCurrentProperty(this).id)
        body.zHubId = zHub.id
        body.propId = CacheStore.getCurrentProperty(this).id
        body.name = deviceName

        viewModel.createDevice(body)
        logd(
            logTag,
            "deviceActivateProcess::${body.userId} ${body.zHubId} ${body.propId} ${body.name} deviceName::$deviceName"
        )

        // The countdown is only armed once the request has gone out.
        startTimerTask()
    }

    private fun onDeviceCreated(deviceModel: DeviceModel) {
        // Started from the application context. finishPairing(true) then only closes this screen.
        MatchActivity.startWithDevice(applicationContext, pairingDevice, deviceModel)
        finishPairing(true)
    }

    private fun startTimerTask() {
        // Shows the ready text for about 2 seconds before startCountdown replaces it with the
        // time.
        timer.text = (getString(R.string.ready))
        GlobalScope.launch(Dispatchers.Main) {
            delay(2000)
            // An answer within these 2 seconds has already ended pairing; no countdown is left to report a failure.
            if (isActive && !isFinishing) {
                startCountdown()
            }
        }
    }

    /**
     * finish pairing
     * @param success 장치 등록 성공/실패 여부
     */
    private fun finishPairing(success: Boolean) {

        // 타이머 종료
        // finishPairing before timer finishes
        countDownTimer?.cancel()
        // 멤버변수 설정
        if (success.not() && failureReported.not()) {
            logd(logTag, "deviceActivateFinish success :: $success")
            HubPairingActivity.startWithRegFlag(this, pairingDevice, deviceName, false, selectedItem)
            failureReported = true
        }
        finish()
    }

    private fun showDoorlockPairingSteps() {
        tv_pairing_mode_desc.visibility = View.GONE
        pairing_doorlock_layout.visibility = View.VISIBLE
        boldTwoWords(
            tv_textView2,
            getString(R.string.pairing_doorlock_step2_bold1),
            getString(R.string.pairing_doorlock_step2_bold2)
        )
        // Item 2 gets different step 3 text and a different second bold phrase. Every other value,
        // including -1, uses the default text.
        if (selectedItem == 2) {
            tv_textView3.text = getString(R.string.pairing_doorlock_step3_replace)
            boldTwoWords(
                tv_textView3,
                getString(R.string.pairing_doorlock_step3_bold1),
                getString(R.string.pairing_doorlock_step3_bold2_replace)
            )
        } else {
            boldTwoWords(
                tv_textView3,
                getString(R.string.pairing_doorlock_step3_bold1),
                getString(R.string.pairing_doorlock_step3_bold2)
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showSensorPairingSteps() {
        tv_pairing_mode_desc.text = getString(R.string.pinch_metal_pin)
        boldWord(tv_pairing_mode_desc, getString(R.string.pinch_metal_pin_bold))
        // The image follows the exact sensor label. The when in readIntentExtras guarantees that
        // one of these labels matched.
        if (pairingDevice == getString(R.string.environment_sensor)) {
            iv_pairingMode.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pairing_environment_sensor)
            )
        } else if (pairingDevice == getString(R.string.smoke_sensor)) {
            iv_pairingMode.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pairing_smoke_sensor)
            )
        } else if (pairingDevice == getString(R.string.gas_sensor)) {
            iv_pairingMode.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_gas_sensor_pin)
            )
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun showButtonPairingSteps() {
        tv_pairing_mode_desc.text = getString(R.string.press_button)
        boldWord(tv_pairing_mode_desc, getString(R.string.press_button_bold))
        // Same pattern as the sensor steps, but for devices paired by pressing a button.
        if (pairingDevice == getString(R.string.motion_sensor)) {
            iv_pairingMode.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pairing_motion_sensor)
            )
        } else if (pairingDevice == getString(R.string.door_sensor)) {
            iv_pairingMode.setImageDrawable(
                ContextCompat.getDrawable(this, R.drawable.ic_pairing_door_sensor)
            )
        }
    }

    // 타이머 작동부분 함수
    private fun startCountdown() {
        timer.visibility = View.VISIBLE
        // Runs 61 seconds with 1 second ticks. The label comes from its own counter, not from the
        // remaining millis l. For example, 60 shows 01:00 (60/60=1, 60%60=0), and the next tick
        // shows 00:59.
        countDownTimer = object : CountDownTimer(61 * 1000, 1000) {
            private var countdown: Long = 60

            override fun onTick(l: Long) {
                val minutes = countdown / 60
                val seconds = countdown % 60
                val timeLeftFormatted = String.format(Locale.US, "%02d:%02d", minutes, seconds)
                timer.text = timeLeftFormatted
                timer.setTextColor(
                    ContextCompat.getColor(
                        baseContext,
                        R.color.michaelGray_def
                    )
                )
                // The timer view stays disabled, so the countdown is display only.
                timer.isEnabled = false
                countdown--
            }

            // Reaching zero without a handled response counts as a failed pairing.
            override fun onFinish() {
                logd(logTag, "failure")
                finishPairing(false)
            }
        }
        countDownTimer?.start()
    }
}
