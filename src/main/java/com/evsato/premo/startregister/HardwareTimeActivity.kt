/*
 * Shows the hardware step of the setup flow, which offers three ways out: back, continue to the
 * subscription connect screen, or skip straight to the dashboard. onCreate sets the layout before
 * setupButtons runs because the synthetic view references need the inflated views.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import kotlinx.android.synthetic.main.activity_hardware_time.*

class HardwareTimeActivity: BaseActivity() {
    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(Intent(context, HardwareTimeActivity::class.java))
        }
    }

    private fun setupButtons() {
        this.tv_back.setOneClickListener { this.onBackPressed() }
        this.btn_set_hub.setOneClickListener { SubscriptionConnectActivity.start(this) }
        this.tv_skip_dashboard.setOneClickListener { MainActivity.launch(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hardware_time)
        this.setupButtons()
    }
}
