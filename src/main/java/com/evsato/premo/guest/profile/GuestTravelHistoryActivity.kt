/*
 * Shows a fixed list of three past stays in a RecyclerView and wires a back button. onCreate
 * inflates the layout and calls setupBackButton, which fills and attaches the list before setting
 * the back listener.
 */
package com.evsato.premo.guest.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.guest.history.HistoryAdapter
import com.evsato.premo.R

class GuestTravelHistoryActivity : BaseActivity() {

    private lateinit var adapter: HistoryAdapter

    private fun setupBackButton() {
        setupHistoryList()
        findViewById<TextView>(ViewIds.tvBack).setOneClickListener {
            onBackPressed()
        }
    }

    private fun setupHistoryList() {
        adapter = HistoryAdapter()
        // The two lists are paired by index: hotelTypes[i] goes with hotelDates[i], so both must
        // keep the same length and order.
        val hotelTypes = ArrayList<String>().apply {
            add("Romantic Hut")
            add("Sweet Home")
            add("Good Place")
        }
        val hotelDates = ArrayList<String>().apply {
            add("13.1.2019 - 20.2.2019")
            add("12.4.2019 - 16.5.2019")
            add("15.12.2020 - 20.12.2020")
        }
        adapter.setData(hotelTypes, hotelDates)
        // The adapter receives its data before it is attached to the RecyclerView.
        findViewById<RecyclerView>(ViewIds.historyRecyclerView).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guest_travel_history)
        setupBackButton()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, GuestTravelHistoryActivity::class.java)
            context.startActivity(intent)
        }
    }
}
