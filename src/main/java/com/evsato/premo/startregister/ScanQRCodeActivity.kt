/*
 * Scans a QR code with the camera, turns its text into a hub serial number and registers that hub
 * through the view model, then links a device to the new hub before moving to the next screen. The
 * scan callback pauses the camera, parses the text, sets registering and submits the hub request.
 * The createZHub observer stores zHubId and, after a 1.5 s delay, requests the device link, whose
 * observer opens AlmostDoneActivity. The registering flag is shared by the three observers, which
 * are attached in onResume and removed in onPause; each failure path rearms the scanner for one
 * more read.
 */
package com.evsato.premo.startregister

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import app.core.BaseActivity
import app.database.CacheStore
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.data.viewmodel.device.ZHubViewModel
import app.ui.util.AppUtils
import androidx.lifecycle.Observer
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.camera.CameraSettings
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.bases.ResponseFailedModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateDeviceToZHubBodyModel
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateDeviceBelongToResponse
import com.evsato.premo.sdk.api.model.zhub.reponse.ZHubCreateResponse
import kotlinx.android.synthetic.main.activity_scan_q_r_code.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ScanQRCodeActivity: BaseActivity() {

    private val TAG = "ScanQRCodeActivity"
    private val viewModel: ZHubViewModel by viewModel()
    private var inactivityTimer: IntentIntegrator? = null
    /**
     * Set true before each request and cleared by whichever observer handles its response; every
     * observer ignores emissions while it is false.
     */
    private var registering: Boolean = false
    /**
     * Filled from a successful hub response, then read by the delayed device request and passed to
     * AlmostDoneActivity.
     */
    private var zHubId = ""

    companion object {
        /**
         * Matched in onRequestPermissionsResult to route the camera grant result.
         */
        private const val CAMERA_PERMISSION_REQUEST = 500

        fun start(context: Context) {
            val intent = Intent(context, ScanQRCodeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_q_r_code)
        // Asked before the camera view is set up; a denial is handled later in
        // onRequestPermissionsResult.
        requestCameraPermission()
        inactivityTimer = IntentIntegrator(this)
        setupBarcodeView()
    }

    override fun onPause() {
        super.onPause()
        unobserveViewModel()
        pauseBarcodeView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            CAMERA_PERMISSION_REQUEST -> {
                // grantResults can be empty if the request was interrupted, so an empty array
                // counts as a denial and opens CameraPermissionActivity.
                if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    val size = "size : ${grantResults.size}"
                } else {
                    CameraPermissionActivity.start(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Observers are attached before the camera resumes so a result cannot arrive unobserved;
        // onPause removes them again.
        observeViewModel()
        resumeBarcodeView()
    }

    private fun showAlreadyRegisteredMessage() {
        val string = getString(R.string.scan_fail_already_registered)
        showMessage(R.drawable.ic_fail_gray, string)
    }

    private fun showScanFailMessage() {
        val string = getString(R.string.toast_scan_qr_fail)
        showMessage(R.drawable.ic_fail_gray, string)
    }

    private fun  showScanSuccessMessage() {
        val string = getString(R.string.toast_scan_qr_success)
        showMessage(R.drawable.ic_success, string)
    }

    private fun showFailMessage(msg: String) {
        showMessage(R.drawable.ic_fail_gray, msg)
    }

    private fun setupBarcodeView() {
        // Macro focus with autofocus, metering and barcode scene mode suit codes held close to the
        // lens.
        val settings = CameraSettings().apply {
            focusMode = CameraSettings.FocusMode.MACRO
            isMeteringEnabled = true
            isBarcodeSceneModeEnabled = true
            isAutoFocusEnabled = true
            isContinuousFocusEnabled = false
            isExposureEnabled = false
        }

        barcodeView.barcodeView.cameraSettings = settings
        barcodeView.let { it ->
            it.decodeSingle(barcodeCallback)
            it.setStatusText("")
            it.resume()
            tv_back.setOneClickListener { onBackPressed() }
        }
    }

    private fun requestCameraPermission() {
        // Runtime permission requests exist only from API 23; older versions grant the camera at
        // install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        }
    }

    private fun pauseBarcodeView() {
        if (barcodeView != null) {
            barcodeView.pause()
        }
    }

    private fun resumeBarcodeView() {
        if(barcodeView != null) {
            barcodeView.decodeSingle(barcodeCallback)
            barcodeView.resume()
        }
    }

    // Longer codes have "ID=" stripped and are cut to 9 characters; a code that parses as a number is used as it is.
    fun parseSerialNo(scanSerialNo: String): String {
        // Example: "ID=123456789XYZ" is longer than 9, becomes "123456789XYZ" after the
        // case-sensitive strip and is cut to "123456789"; a text of 9 characters or fewer yields
        // "" here.
        val serialNo = if(scanSerialNo.length > 9) {
            val scanCode = scanSerialNo.replace("ID=", "", false)
            if(scanCode.length >= 9) scanCode.substring(0,9) else ""
        } else {
            ""
        }
        // Example: "12345" parses as an Int and is returned unchanged, while "9999999999"
        // overflows Int, so it falls back to the cut value "999999999".
        return if(scanSerialNo.toIntOrNull() == null) serialNo else scanSerialNo
    }

    private val barcodeCallback: BarcodeCallback = object: BarcodeCallback{
        override fun barcodeResult(result: BarcodeResult) {
            if(result.text != null) {
                // Pausing stops further frames while the request is in flight.
                barcodeView.pause()
                val scanCode = result.text
                val serialNo = parseSerialNo(scanCode)
                // An empty result means the text was unusable, so a fail message is shown and a
                // new single scan is armed.
                if(serialNo != "") {
                    registering = true
                    createZHub(serialNo)
                } else {
                    showScanFailMessage()
                    resumeBarcodeView()
                }
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {

        }
    }

    private fun launchAlmostDone(zHubId: String) {
        AlmostDoneActivity.start(this, zHubId)
        // Finishing removes the scanner from the back stack.
        finish()
    }

    private fun createDeviceBelongingToZHubProcess() {
        try{
            // The 1500 ms wait runs on the main thread in GlobalScope, which is not tied to this
            // activity's lifecycle, and zHubId is read only when the delay ends.
            GlobalScope.launch(Dispatchers.Main) {
                delay(1500)
                createDeviceToZHub(zHubId)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun createDeviceToZHub(zHubId: String) {
        // Set again because the hub observer cleared it, and the device-link observer acts only
        // while it is true.
        registering = true
        // Paired with dismissLoading in the device-link observer.
        showLoading("ScanQRCodeActivity")
        val model = ZHubCreateDeviceToZHubBodyModel().apply {
            propId = CacheStore.getCurrentProperty(this@ScanQRCodeActivity).id
            // The !! throws if no user is cached.
            userId = CacheStore.getCurrentUser()!!.id
        }
        viewModel.createDevicesToZHub(zHubId, model)
    }

    private fun createZHub(pSerialNo: String) {
        // Paired with dismissDialog in the observers.
        showProgress(this@ScanQRCodeActivity)

        val currentUser = CacheStore.getCurrentUser()
        val currentUserId = currentUser!!.id
        val countryCode = AppUtils.getLazyInstance().getNetworkCountryCode(this@ScanQRCodeActivity).toString()
        val propId = CacheStore.getCurrentProperty(this).id
        val currentSubsId = CacheStore.getCurrentUserId()
        val zHubCreateBodyModel = ZHubCreateBodyModel().apply {
            userId = currentUserId
            serialNo = pSerialNo
            this.countryCode = countryCode
            // Every hub is registered under the fixed name "ZHub".
            name = "ZHub"
            this.propId = propId
            subsId = currentSubsId
        }
        val zHubCreateBodyModelString = StringBuilder()
            .append("zHubCreateBodyModel -> ")
            .append(zHubCreateBodyModel.userId).append(" ")
            .append(zHubCreateBodyModel.serialNo).append(" ")
            .append(zHubCreateBodyModel.countryCode).append(" ")
            .append(zHubCreateBodyModel.name).append(" ")
            .append(zHubCreateBodyModel.propId).append(" ")
            .append(zHubCreateBodyModel.subsId).toString()
        submitZHubCreate(zHubCreateBodyModel)
    }

    private fun submitZHubCreate(zHubCreateBodyModel: ZHubCreateBodyModel) {
        viewModel.createZHub(zHubCreateBodyModel)
    }

    private fun unobserveViewModel() {
        // Removing these mirrors observeViewModel, so repeated resumes do not stack duplicate
        // observers.
        with(viewModel) {
            failure.removeObservers(this@ScanQRCodeActivity)
            createZHub.removeObservers(this@ScanQRCodeActivity)
            createDeviceBelong.removeObservers(this@ScanQRCodeActivity)
        }
    }

    private fun observeViewModel() {
        with(viewModel) {
            createZHub.observe(this@ScanQRCodeActivity, object: Observer<ZHubCreateResponse> {
                override fun onChanged(response: ZHubCreateResponse) {
                    if(registering) {
                        registering = false
                        dismissDialog()

                        // SUCCESS and ALREADY_EXIST both continue to the device link,
                        // NOT_ACCESSIBLE shows the already-registered message, and any other code
                        // is a scan failure.
                        val responseCode = response.result.code
                        if(responseCode == ResultCode.SUCCESS.value || responseCode == ResultCode.ALREADY_EXIST.value) {
                            showScanSuccessMessage()
                            // The cast throws if the payload is not a ZHubModel.
                            zHubId = (response.payload as ZHubModel).id
                            createDeviceBelongingToZHubProcess()
                        } else if (responseCode == ResultCode.NOT_ACCESSIBLE.value) {
                            showAlreadyRegisteredMessage()
                            resumeBarcodeView()
                        } else {
                            showScanFailMessage()
                            resumeBarcodeView()
                        }
                    }
                }

            })
            createDeviceBelong.observe(this@ScanQRCodeActivity, object: Observer<ZHubCreateDeviceBelongToResponse> {
                override fun onChanged(response: ZHubCreateDeviceBelongToResponse) {
                    // Unlike the hub observer, this dismisses the dialog even when no request is
                    // outstanding.
                    dismissDialog()
                    if(registering) {
                        registering = false
                        if(response.result.code == ResultCode.SUCCESS.value) {
                            dismissLoading()
                            launchAlmostDone(zHubId)
                        } else {
                            dismissLoading()
                            showScanFailMessage()
                            resumeBarcodeView()
                        }
                    }
                }
            })
            // Only CREATE_Z_HUB failures show a message; failures of any other action, such as the
            // device link, just rearm the scanner.
            failure.observe(this@ScanQRCodeActivity, object: Observer<ResponseFailedModel> {
                override fun onChanged(model: ResponseFailedModel) {
                    if(registering) {
                        registering = false
                        if(model.apiType == ApiAction.CREATE_Z_HUB){
                            showScanFailMessage()
                        }
                        resumeBarcodeView()
                    }
                   dismissDialog()
                }
            })
        }
    }
}
