/*
 * Tells the user to insert batteries, then sends them on to the next step depending on the device
 * type. The device and display name read from the intent decide which screen comes next: a lock
 * first goes to lock-type selection, and any other device goes straight to hub pairing. This
 * screen stays open, so going back returns here.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.evsato.premo.R.id as ViewIds
import app.core.BaseActivity
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

//건전지 연결 준비
class InsertBatteriesActivity : BaseActivity() {
    /**
     * These are filled only from intent extras in setupViews and are read later by the next-button
     * handler.
     */
    var pairingDevice = ""
    var deviceName = ""

    companion object {
        fun start(context: Context, device: String, deviceName: String){
            val intent = Intent(context, InsertBatteriesActivity::class.java)
            intent.putExtra("pairingDevice", device)
            intent.putExtra("deviceName", deviceName)
            context.startActivity(intent)
        }
    }

    private fun setupViews() {
        // set page flow
        if (intent.hasExtra("pairingDevice")) {
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }
        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName").toString()
        }

        // set back button click
        findViewById<TextView>(ViewIds.tv_back).setOneClickListener { onBackPressed()}

        // set next button click
        findViewById<NeumorphButton>(ViewIds.btn_next).setOneClickListener {
            when (pairingDevice) {
                // A lock needs its type chosen first, so it goes to SelectYourLockActivity instead
                // of hub pairing.
                getString(R.string.premo_lock) -> {
                    SelectYourLockActivity.start(this, pairingDevice, deviceName)
                }
                else -> {
                    // -1 marks that no lock type was chosen, so HubPairingActivity keeps its
                    // default image.
                    HubPairingActivity.start(this, pairingDevice, deviceName, -1)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_insert_batteries)
        setupViews()
    }

}
