/*
 * Shows a guide step for registering a lock and relays the device type and name extras to
 * InsertBatteriesActivity when next is pressed. setupViews reads both extras after the layout is
 * inflated, passes a fixed resource word to boldWord, and wires back and next.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

class RegisterLockActivity : BaseActivity() {

    /**
     * Both values stay empty when their extras are missing and are forwarded as they are.
     */
    var pairingDevice = ""
    var deviceName = ""

    companion object {
        fun start(context: Context, device: String, deviceName: String) {
            val intent = Intent(context, RegisterLockActivity::class.java)
            intent.putExtra("pairingDevice", device)
            intent.putExtra("deviceName", deviceName)
            context.startActivity(intent)
        }
    }

    private fun setupViews() {
        if (intent.hasExtra("pairingDevice")) {
            // toString() turns a null extra into the text "null".
            pairingDevice = intent.getStringExtra("pairingDevice").toString()
        }

        if (intent.hasExtra("deviceName")) {
            deviceName = intent.getStringExtra("deviceName").toString()
        }

        val msg = findViewById<TextView>(R.id.tv_textView3)
        // Uses a fixed word from the resources, not the device name as the intro screen does.
        boldWord(msg, getString(R.string.register_lock_guide_03_strong_word))

        // Back button
        val cancel = findViewById<TextView>(R.id.tv_back)
        cancel.setOneClickListener { onBackPressed() }

        // Next button
        val next = findViewById<NeumorphButton>(R.id.btn_next)
        next.setOneClickListener {
            // Hands on both values unchanged, so the later screens receive the same pair.
            InsertBatteriesActivity.start(this, pairingDevice, deviceName)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_lock)

        setupViews()
    }
}
