/*
 * Lets the user enter a master PIN twice and, when both entries are equal, sends it to the device
 * as a control command through the injected DeviceRepository. The reply comes back through the
 * repository's controlResult LiveData, which this screen observes only between onResume and
 * onPause. saveRequested records that a save was started here, so only a successful reply after
 * the save button opens the completion screen. The device id and type come from the extras set by
 * launch.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.core.BaseActivity
import app.data.type.DeviceType
import app.data.type.LockCommand
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.ui.util.KeyboardVisibilityObserver
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.device.body.DeviceControlBodyModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import soup.neumorphism.NeumorphButton
import soup.neumorphism.NeumorphCardView
import java.util.ArrayList

class CreateMasterPinCode02Activity : BaseActivity() {
    private val logTag = "CreateMasterPinCode02Activity"
    /**
     * Created in initViews and disposed in onDestroy. Its callback scrolls down by the reported
     * height; for example, scrollY 100 and scrollHeight 300 scroll to 400.
     */
    private lateinit var keyboardVisibilityUtils: KeyboardVisibilityObserver
    private val viewModel: DeviceRepository by viewModel()

    private var deviceId: String? = null
    private var deviceType: Int? = null
    /**
     * Set when the save button sends a command and cleared on every controlResult emission. A
     * value delivered while no save is pending therefore never opens the completion screen, such
     * as the last value replayed when observation restarts in onResume.
     */
    private var saveRequested = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_master_pin_code02)
        initViews()
    }

    public override fun onDestroy() {
        keyboardVisibilityUtils.dispose()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with observeResult in onResume, so at most the one observer added there stays
        // registered while the screen is visible.
        stopObservingResult()
    }

    override fun onResume() {
        super.onResume()
        observeResult()
    }

    @Suppress("deprecation")
    private fun initViews() {
        if (intent.hasExtra("deviceId"))
            deviceId = intent.getStringExtra("deviceId").toString()
        if (intent.hasExtra("deviceType"))
            deviceType = intent.getIntExtra("deviceType", DeviceType.DOORLOCK_EVSATO_GKDL_8000Z.value)

        keyboardVisibilityUtils = KeyboardVisibilityObserver(window, { scrollHeight ->
            val sv = findViewById<ScrollView>(R.id.scrollView)
            sv.smoothScrollTo(sv.scrollX, sv.scrollY + scrollHeight)
        })

        val actionLayout = findViewById<View>(R.id.pin_code_layout)
        // Both fields are capped at 10 characters. Each included layout uses the same
        // edit_inputText id, so each layout must be searched separately.
        actionLayout.findViewById<EditText>(R.id.edit_inputText).filters = arrayOf(InputFilter.LengthFilter(10))
        val actionLayout2 = findViewById<View>(R.id.pin_code_confirm_layout)
        actionLayout2.findViewById<EditText>(R.id.edit_inputText).filters = arrayOf(InputFilter.LengthFilter(10))

        //비밀번호 설정 레이아웃
        val il = actionLayout.findViewById<NeumorphCardView>(R.id.inputcard)
        val et = actionLayout.findViewById<EditText>(R.id.edit_inputText)
        val tlErr = actionLayout.findViewById<TextView>(R.id.tv_hint)
        val tlHint = getString(R.string.enter_create_master_pin_code)
        val ppBtn = actionLayout.findViewById<ImageButton>(R.id.btn_textClear)
        val ibPp = actionLayout.findViewById<ImageView>(R.id.btn_showHide)
        //비밀번호 확인 설정 레이아웃
        val il2 = actionLayout2.findViewById<NeumorphCardView>(R.id.inputcard)
        val et2 = actionLayout2.findViewById<EditText>(R.id.edit_inputText)
        val tl2Err = actionLayout2.findViewById<TextView>(R.id.tv_hint)
        val tl2Hint = getString(R.string.enter_create_master_pin_code_confirm)
        val ppBtn2 = actionLayout2.findViewById<ImageButton>(R.id.btn_textClear)
        val ibPp2 = actionLayout2.findViewById<ImageView>(R.id.btn_showHide)
        //완료버튼
        val nb = findViewById<NeumorphButton>(R.id.btn_save)
        setupPasswordInputs(
            il, et, tlErr, tlHint, ppBtn, ibPp,
            il2, et2, tl2Err, tl2Hint, ppBtn2, ibPp2,
            nb
        )
        // Tapping the background hides the keyboard for both fields.
        findViewById<LinearLayout>(R.id.linear).setOneClickListener {
            hideKeyboard(actionLayout.findViewById<EditText>(R.id.edit_inputText))
            hideKeyboard(actionLayout2.findViewById<EditText>(R.id.edit_inputText))
        }

        findViewById<TextView>(R.id.tv_back).setOneClickListener {
            onBackPressed()
        }

        nb.setOneClickListener {
            // Compares the raw texts. For example, "1234" against "12345" shows the mismatch
            // message and sends nothing, while two empty fields count as equal.
            if (et.text.toString() != et2.text.toString()) {
                showPinMismatchToast()
            } else {
                // The flag is set before sending so that observeResult can treat the next reply as
                // belonging to this save. observeResult also closes the progress dialog opened
                // here.
                saveRequested = true
                showProgress(this)
                sendUpdateCommand()
            }
        }

    }

    private fun openCompleteScreen() {
        CreateMasterPinCodeCompleteActivity.launch(this)
    }

    /*
     * 마스터 pin 코드 등록
     * */
    private fun sendUpdateCommand() {
        try {
            // Reads only the first field; the equality check in the click handler already ensured
            // the confirmation holds the same text.
            val actionLayout = findViewById<View>(R.id.pin_code_layout)
            val pinCode = actionLayout.findViewById<EditText>(R.id.edit_inputText).text.toString()

            // The PIN is the command's single parameter. It is sent with the device type from the
            // intent and the master PIN update command code.
            val cmdParamsList = ArrayList<String>()
            cmdParamsList.add(pinCode)

            val model = DeviceControlBodyModel()
            model.devType = deviceType!!
            model.cmdCode = LockCommand.UPDATE_MASTER_PIN_CODE.value
            model.cmdParams = cmdParamsList
            // Nothing is returned here; the reply is handled in observeResult.
            viewModel.controlDevice(deviceId!!, model)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPinMismatchToast() {
        val message = getString(R.string.pincode_mismatch)
        showMessage(R.drawable.ic_fail_gray, message)
    }

    private fun stopObservingResult() {
        viewModel.controlResult.removeObservers(this)
    }

    private fun observeResult() {
        viewModel.controlResult.observe(this, { deviceResponseModel ->
            if (saveRequested && deviceResponseModel.result.code == ResultCode.SUCCESS.value) {
                openCompleteScreen()
            }
            saveRequested = false
            dismissDialog()
        })
    }

    companion object Launcher {
        /**
         * The extra keys here must match the ones initViews reads.
         */
        fun launch(context: Context, deviceId: String, deviceType: Int) {
            val intent = Intent(context, CreateMasterPinCode02Activity::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("deviceType", deviceType)
            }
            context.startActivity(intent)
        }
    }
}
