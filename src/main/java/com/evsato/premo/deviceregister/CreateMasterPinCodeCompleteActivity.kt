/*
 * Shows the last screen of the master PIN setup, opened after a successful save. Back presses are
 * ignored, so the finish button is the way out. It opens MainActivity with the add-new-devices
 * title and the lock logo title.
 */
package com.evsato.premo.deviceregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import soup.neumorphism.NeumorphButton

class CreateMasterPinCodeCompleteActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_master_pin_code_complete)
        initViews()
    }

    /*뒤로가기 막기*/
    override fun onBackPressed() {
    }

    @Suppress("deprecation")
    private fun initViews() {
        findViewById<NeumorphButton>(R.id.btn_finish).setOneClickListener {
            val title = getString(R.string.add_new_devices)
            val logoTitle = getString(R.string.premo_lock)
            MainActivity.launch(this, title, logoTitle)
        }
    }

    companion object Launcher {
        /**
         * Puts no extras on the intent, because this screen reads no device data.
         */
        fun launch(context: Context) {
            val intent = Intent(context, CreateMasterPinCodeCompleteActivity::class.java)
            context.startActivity(intent)
        }
    }
}
