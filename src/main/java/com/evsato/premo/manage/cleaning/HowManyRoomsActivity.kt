/*
 * Lets the user pick a room option from a list and passes the choice, along with the address, day
 * and picker values from the previous screen, on to ConfirmationActivity. launch packs those three
 * strings into the intent, and onCreate reads them back before wiring the views and subscribing to
 * the view model. The adapter's selection callback overwrites roomCount and price, and the Next
 * button sends whatever they hold at tap time. The requestPending flag links a request, which
 * shows a progress dialog, to the two observers, so only a result that arrives while it is set can
 * change the list.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseActivity
import com.evsato.premo.R as CoreR
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.cleaning.HowManyRoomsAdapter as RoomOptionAdapter
import com.evsato.premo.R
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphButton

class HowManyRoomsActivity : BaseActivity() {
    /**
     * Keeps this initial value until an option is tapped, so Next sends it unchanged if the user
     * never selects anything.
     */
    private var roomCount: Int = 101
    private var price: String = ""
    private var geoAddress: String = ""
    private var selectDay: String = ""
    private var selectPicker: String = ""

    private lateinit var adapter: RoomOptionAdapter
    /**
     * Set by requestCleaningTypes and cleared by whichever observer first sees a non-null result;
     * while it is false, emissions never reach the adapter.
     */
    private var requestPending: Boolean = false

    private val viewModel: PropertyViewModel by inject()

    companion object LAUNCHER {
        private const val EXTRA_GEO_ADDRESS = "geoaddress"
        private const val CURRENCY = "KRW"
        private const val EXTRA_SELECT_DAY = "selectday"
        private const val EXTRA_SELECT_PICKER = "selectpicker"

        // The three keys must match the ones readIntentExtras uses, or the values arrive as empty
        // strings.
        fun launch(context: Context, geoAddress: String, selectDay: String, selectPicker: String) {
            val intent = Intent(context, HowManyRoomsActivity::class.java)
            with(intent) {
                putExtra(EXTRA_GEO_ADDRESS, geoAddress)
                putExtra(EXTRA_SELECT_DAY, selectDay)
                putExtra(EXTRA_SELECT_PICKER, selectPicker)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_how_many_rooms)
        readIntentExtras()
        setupViews()
        observeViewModel()
    }

    private fun readIntentExtras() {
        // Absent extras fall back to empty strings, so later code never handles null here.
        this.geoAddress = intent.getStringExtra(EXTRA_GEO_ADDRESS) ?: ""
        this.selectDay = intent.getStringExtra(EXTRA_SELECT_DAY) ?: ""
        this.selectPicker = intent.getStringExtra(EXTRA_SELECT_PICKER) ?: ""
    }

    private fun setupViews() {
        adapter = RoomOptionAdapter(object : RoomOptionAdapter.OnRoomOptionSelectedListener {
            override fun onOptionSelected(view: View, price: String) {
                // The option view's tag must hold an Int; any other tag, or none, makes this cast
                // throw.
                this@HowManyRoomsActivity.roomCount = view.tag as Int
                this@HowManyRoomsActivity.price = price
            }
        })

        findViewById<RecyclerView>(CoreR.id.recyclerView).apply {
            adapter = this@HowManyRoomsActivity.adapter
        }

        //Back button click event
        findViewById<TextView>(CoreR.id.tv_back).apply {
            this.setOneClickListener {
                onBackPressed()
            }
        }

        //Next button click event
        findViewById<NeumorphButton>(CoreR.id.btn_next).apply {
            this.setOneClickListener {
                // Uses the current roomCount and price, so a later tap on another option changes
                // what the next press sends.
                ConfirmationActivity.launch(this@HowManyRoomsActivity, roomCount, price, geoAddress, selectDay, selectPicker)
            }
        }
    }

    /**
     * Only sets the flag and shows progress; the flag must be set first so the observers accept
     * the next result.
     */
    private fun requestCleaningTypes(propertyId: String) {
        requestPending = true
        showProgress(this)
    }

    private fun observeViewModel() {
        viewModel.cleaningTypeResult.observe(this) { result ->
            if (result != null && requestPending) {
                if (result.result.code == ResultCode.SUCCESS.value) {
                    // On success the payload must be non-null or the !! throws; a non-success code
                    // leaves the adapter's items unchanged but still clears the flag.
                    adapter.setItems(result.payload!!)
                }
                requestPending = false
            }

            // Runs on every emission, including ones ignored because no request is pending.
            dismissDialog()
        }
        // The failure path clears the flag without touching the adapter, so the list keeps its
        // previous items.
        viewModel.responseFailedResult.observe(this) { result ->
            if (result != null && requestPending) {
                dismissDialog()
                requestPending = false
            }

            dismissDialog()
        }
    }
}
