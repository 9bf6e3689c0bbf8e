/*
 * Introduces hub registration and sends the user on to QR code scanning. setupViews reads the
 * current property from CacheStore and then wires the back and next buttons.
 */
package com.evsato.premo.startregister

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import app.database.CacheStore
import com.evsato.premo.R
import kotlinx.android.synthetic.main.activity_register_hub.*

class RegisterHubActivity: BaseActivity() {
    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(Intent(context, RegisterHubActivity::class.java))
        }
    }
    private val tag = RegisterHubActivity::class.simpleName
    private var hubName : String? = null

    private fun setupViews() {
        // An empty id counts as having no current property, which leaves hubName null. Otherwise
        // hubName takes that property's name.
        if (CacheStore.getCurrentProperty(this).id.isNotEmpty()) {
            this.hubName = CacheStore.getCurrentProperty(this).name
        }
        this.tv_back.setOneClickListener { this.onBackPressed() }
        this.btn_next.setOneClickListener { ScanQRCodeActivity.start(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_hub)
        this.setupViews()
    }
}
