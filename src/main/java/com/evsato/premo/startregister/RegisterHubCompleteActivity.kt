/*
 * Ends hub registration with one finish button that opens the main dashboard through
 * MainActivity.launch. The layout is set in onCreate before the button is wired.
 */
package com.evsato.premo.startregister

import android.os.Bundle
import app.core.BaseActivity
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import kotlinx.android.synthetic.main.activity_register_hub_complete.*

class RegisterHubCompleteActivity: BaseActivity() {
    private fun setupButtons() {
        this.btn_finish.setOneClickListener {
            MainActivity.launch(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_hub_complete)
        this.setupButtons()
    }
}
