/*
 * Prepares a sensor or lock to pair with the hub: it reads the device name, the display name and
 * the lock-type index from the launching intent, and shows a matching device image. The two
 * launchers in the companion differ only in whether they add "regFlag", and only that extra can
 * make the screen show the pairing-failure message. setupViews must run after setContentView
 * because every view lookup depends on the inflated layout. The activate button forwards the same
 * three values to PairingModeActivity and closes this screen.
 */
package com.evsato.premo.deviceregister

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evsato.premo.R.id as ViewIds
import app.core.BaseActivity
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

// 허브 페어링 준비
class HubPairingActivity : BaseActivity() {
    /**
     * Compared against localized string resources to choose the device image, so callers must pass
     * the same localized text.
     */
    private var pairingDevice = ""
    private var deviceName = ""
    /**
     * -1 means no lock type was chosen, and setLockIcon leaves the image unchanged for it.
     */
    private var selectedItem = -1
    companion object {
        fun start(context: Context, device: String, deviceName: String, selectedItem: Int){
            val intent = Intent(context, HubPairingActivity::class.java)
            intent.putExtra("pairingDevice", device)
            intent.putExtra("deviceName", deviceName)
            intent.putExtra("selectedItem", selectedItem)
            context.startActivity(intent)
        }

        /**
         * Launching with regFlag false makes setupViews show the failure message before the normal
         * page is built.
         */
        fun startWithRegFlag(context: Context, device: String, deviceName: String, regFlag:Boolean, selectedItem: Int){
            val intent = Intent(context, HubPairingActivity::class.java)
            intent.putExtra("pairingDevice", device)
            intent.putExtra("deviceName", deviceName)
            intent.putExtra("regFlag", regFlag)
            intent.putExtra("selectedItem", selectedItem)
            context.startActivity(intent)
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun setupViews() {
        // set page flow
        if (intent.hasExtra("pairingDevice")) {
            // toString() turns the nullable extra into a non-null String, so a null value becomes
            // the text "null".
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }
        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName").toString()
        }
        if (intent.hasExtra("selectedItem")) {
            // The default matches the field's initial -1, so a missing extra and an explicit -1
            // behave the same.
            selectedItem = intent.getIntExtra("selectedItem", -1)
        }

        // check regFlag
        if (intent.hasExtra("regFlag")) {
            // The message appears only when the extra is present and false; start() never adds it,
            // so that path never shows the failure.
            val regFlag = intent.getBooleanExtra("regFlag", false)
            if(!regFlag){
                // Setup continues afterwards, so the page still works and the user can retry
                // activation.
                showPairingFailure()
            }
        }

        // set texts
        val nm = findViewById<TextView>(ViewIds.tv_pairing_hub)
        val word = getString(R.string.pairing_hub_activate)
        boldWord(nm, word)

        // set image
        when (pairingDevice) {
            // Any value that matches no branch keeps the image defined in the layout.
            getString(R.string.premo_lock) -> {
                // lock icon
                setLockIcon()
            }
            getString(R.string.motion_sensor) -> {
                findViewById<ImageView>(ViewIds.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_motion_xl))
            }
            getString(R.string.gas_sensor) -> {
                findViewById<ImageView>(ViewIds.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_gas_xl))
            }
            getString(R.string.environment_sensor) -> {
                findViewById<ImageView>(ViewIds.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_environment_xl))
            }
            getString(R.string.door_sensor) -> {
                findViewById<ImageView>(ViewIds.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_contact_sensor_xl))
            }
            getString(R.string.smoke_sensor) -> {
                findViewById<ImageView>(ViewIds.iv_device).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_smoke_xl))
            }
        }

        // set back button click
        findViewById<TextView>(ViewIds.tv_back).setOneClickListener { onBackPressed() }

        // set activate button click
        findViewById<NeumorphButton>(ViewIds.btn_activate).setOneClickListener {
            // The same device, name and lock index go to the next step, so the lock icon choice
            // carries forward.
            PairingModeActivity.start(this, pairingDevice, deviceName, selectedItem)
            // finish() takes this screen off the back stack, so going back from pairing mode skips
            // it.
            finish()
        }
    }

    private fun setLockIcon(){
        // Index 0, 1 and 2 each pick one lock artwork, and any other value, such as the -1 sent by
        // InsertBatteriesActivity, keeps the current image.
        when (selectedItem){
            0 ->{
                findViewById<ImageView>(ViewIds.iv_device).setImageResource(
                    R.drawable.ic_pin_touchscreen_xl)
            }
            1 ->{
                findViewById<ImageView>(ViewIds.iv_device).setImageResource(
                    R.drawable.ic_smartlock_xl)
            }
            2 ->{
                findViewById<ImageView>(ViewIds.iv_device).setImageResource(
                    R.drawable.ic_cardkey_xl)
            }
        }
    }

    /**
     * Called only from setupViews when regFlag is false.
     */
    private fun showPairingFailure(){
        val messageString = getString(R.string.device_pairing_fail)
        showMessage(R.drawable.ic_fail_gray, messageString)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews runs its findViewById calls.
        setContentView(R.layout.activity_hub_pairing)
        setupViews()
    }
}
