/*
 * Shows a travel-history detail layout whose only wired behaviour is a back label calling
 * onBackPressed, attached in onCreate after the layout is inflated.
 */
package com.evsato.premo.guest.profile

import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import com.evsato.premo.R

class GuestTravelHistoryDetailActivity : BaseActivity() {

    private fun setupBackButton() {
        findViewById<TextView>(ViewIds.tvBack).setOneClickListener {
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_travel_history_detail)
        setupBackButton()
    }
}
