/*
 * Shows a success screen at the end of a cleaning flow. Its finish button reopens the cleaning
 * manager screen and closes the activities below it that share this task affinity. The payment
 * flag from the intent is read and stored, and the system back button is ignored.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R
import soup.neumorphism.NeumorphButton

class CleaningManagerSuccessActivity : BaseActivity() {

    companion object {
        private const val paymentTypeKey = "PAYMENTTYPE"

        fun start(context: Context, isPayment: Boolean) {
            val intent = Intent(context, CleaningManagerSuccessActivity::class.java)
            intent.putExtra(paymentTypeKey, isPayment)
            context.startActivity(intent)
        }
    }

    private var isPayment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cleaning_manager_success)

        // A missing extra defaults to false.
        isPayment = intent.getBooleanExtra(paymentTypeKey, false)

        setupButtons()
    }

    private fun setupButtons() {
        findViewById<NeumorphButton>(ViewIds.btn_finish).setOneClickListener {
            navigateHome()
        }
    }

    private fun navigateHome() {
        CleaningManagerActivity.start(context = this)
        // The cleaning manager screen is started first, then finishAffinity closes this activity
        // and those below it with the same affinity, so back cannot return into the finished flow.
        androidx.core.app.ActivityCompat.finishAffinity(this)
    }

    override fun onBackPressed() {

    }
}
