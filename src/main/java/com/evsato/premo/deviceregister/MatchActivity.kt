/*
 * Confirms that a device was paired with the hub and chooses the next screen from the device type.
 * It can be started with a whole DeviceModel or with only an id, type and property name. Both
 * paths fill deviceId and deviceType, and the next button branches on the type: types 2000 to 2999
 * go through the master-PIN flows, and all others return to MainActivity. The back button does
 * nothing, so leaving this screen goes through that button.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.evsato.premo.R.id as ViewIds
import app.core.BaseActivity
import app.data.type.DeviceType
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.device.DeviceModel
import soup.neumorphism.NeumorphButton
import java.util.Locale

//페어링 완료
class MatchActivity : BaseActivity() {
    private var propertyName: String? = null
    private var deviceId: String? = null
    private var deviceType: Int? = null
    /**
     * Set only on the startWithDevice path; the 2000..2999 branch reads supportMasterPin from it.
     */
    private var deviceModel: DeviceModel? = null

    private var tag4 = "MatchActivity"
    private var pairingDevice = ""

    // Blocks the press of the back button
    override fun onBackPressed() {}

    companion object {
        /**
         * The model travels as a Serializable extra and is read back with getSerializableExtra in
         * setupViews.
         */
        fun startWithDevice(context: Context, pairingDevice: String, device: DeviceModel){
            val intent = Intent(context, MatchActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("pairingDevice", pairingDevice)
            intent.putExtra("deviceModel", device)
            context.startActivity(intent)
        }

        /**
         * propertyName is put into the intent, but setupViews does not read it.
         */
        fun startWithDeviceId(context: Context, pairingDevice: String, propertyName:String, deviceId:String, deviceType:Int){
            val intent = Intent(context, MatchActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("pairingDevice", pairingDevice)
            intent.putExtra("propertyName", propertyName)
            intent.putExtra("deviceId", deviceId)
            intent.putExtra("deviceType", deviceType)
            context.startActivity(intent)
        }
    }

    private fun setupViews() {
        // set page flow
        if (intent.hasExtra("pairingDevice")) {
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
            // The device name fills the placeholder in the sensor_hub_pair text for the subtitle.
            findViewById<TextView>(ViewIds.tv_subtitle).text = String.format(Locale.getDefault(), getString(R.string.sensor_hub_pair), pairingDevice)
            // change button text when lock
            if (pairingDevice == getString(R.string.premo_lock)) {
                // The button text becomes "next" only for a lock, which may continue to PIN setup
                // instead of going home.
                findViewById<NeumorphButton>(ViewIds.btn_next).text = getString(R.string.next)
            }
        }

        // A model extra takes priority: its id and type win over any separate deviceId or
        // deviceType extras.
        if (intent.hasExtra("deviceModel")) {
            deviceModel = intent.getSerializableExtra("deviceModel") as DeviceModel
            deviceId = deviceModel!!.id
            deviceType = deviceModel!!.type
        } else {
            if (intent.hasExtra("deviceId")) {
                deviceId = intent.getStringExtra("deviceId")
            }
            if (intent.hasExtra("deviceType")) {
                // The DOORLOCK_EVSATO_GKDL_8000Z default is used only if the stored value is not
                // an Int, because hasExtra already ensured the key exists.
                deviceType = intent.getIntExtra("deviceType", DeviceType.DOORLOCK_EVSATO_GKDL_8000Z.value)
            }
        }
        val initMessage = "activityInit::deviceId:$deviceId deviceType:$deviceType"

        // set next button click
        findViewById<NeumorphButton>(ViewIds.btn_next).setOneClickListener {
            // deviceType comes from one of the two start paths; for example, type 2100 takes the
            // door-lock branch, while 3000 falls to else.
            when (deviceType!!) {
                in 2000..2999 -> {
                    // A model that supports a master PIN goes to PIN creation with its id and
                    // type.
                    if (deviceModel!!.supportMasterPin) {
                        CreateMasterPinCode01Activity.Launcher.launch(
                            this,
                            deviceId!!,
                            deviceType!!,
                        )
                    }
                    else{
                        when (deviceType) {
                            // Within the range, only this type gets the written master-PIN guide.
                            DeviceType.DOORLOCK_EVSATO_GKDL_1000Z.value ->{
                                MasterPinCodeChrisNewActivity.start(this, pairingDevice)
                            }
                            else -> {
                                // Other types in the range skip PIN setup and return to the main
                                // screen.
                                MainActivity.Launcher.launch(
                                    this,
                                    getString(R.string.add_new_devices),
                                    pairingDevice,
                                )
                            }
                        }
                    }
                }
                else -> MainActivity.Launcher.launch(
                    this,
                    getString(R.string.add_new_devices),
                    pairingDevice,
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setupViews looks up the subtitle and button.
        setContentView(R.layout.activity_match)
        setupViews()
    }
}
