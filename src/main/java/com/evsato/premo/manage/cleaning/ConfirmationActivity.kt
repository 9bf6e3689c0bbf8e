/*
 * Confirms a cleaning booking built from the day, time, type, price and address chosen on earlier
 * screens and passed in as intent extras. onCreate must call readIntentExtras before setupViews,
 * because setupViews parses the selected day and time into epoch seconds. The next button builds a
 * request body and shows a reservation failure if that time has already passed. A view-model
 * failure observer reports a 400 status only while a submission is flagged, and always closes the
 * progress dialog.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.core.BaseActivity
import com.evsato.premo.R.id as ViewIds
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.body.PropertyCleaningRequestBodyModel
import org.koin.android.ext.android.inject
import soup.neumorphism.NeumorphButton
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ConfirmationActivity : BaseActivity() {


    private var cleanType = 0
    private var price = ""
    private var geoAddress = ""
    private var dateTimeText = ""
    private var selectDay = ""
    private var selectPicker = ""
    private var cleanTime :Long = 0
    private var accessType = 0

    /**
     * Set by submitCleaningRequest and cleared by the failure observer; failures arriving while it
     * is false show no message.
     */
    private var submitting = false
    private val propertyViewModel: PropertyViewModel by inject()

    companion object Launcher {
        private const val EXTRA_CLEAN_TYPE = "cleantype"
        private const val EXTRA_PRICE = "price"
        private const val EXTRA_GEO_ADDRESS = "geoaddress"
        private const val EXTRA_SELECT_DAY = "selectday"
        private const val EXTRA_SELECT_PICKER = "selectpicker"

        fun launch(context: Context,cleanType: Int,price: String,geoAddress: String,selectDay:String,selectPicker:String) {
            val intent = Intent(context, ConfirmationActivity::class.java)
            intent.putExtra(EXTRA_CLEAN_TYPE, cleanType)
            intent.putExtra(EXTRA_PRICE, price)
            intent.putExtra(EXTRA_GEO_ADDRESS, geoAddress)
            intent.putExtra(EXTRA_SELECT_DAY, selectDay)
            intent.putExtra(EXTRA_SELECT_PICKER, selectPicker)
            context.startActivity(intent)
        }
    }

    private fun setupViews() {
        findViewById<TextView>(ViewIds.tv_description).text = String.format(
            Locale.getDefault(),
            getString(
                R.string.activity_confirmation_desc,
                CacheStore.currentUser!!.account
            )
        )
        // Bolds the account text inside the description formatted just above.
        boldWord(findViewById<TextView>(ViewIds.tv_description), CacheStore.currentUser!!.account)
        // Joined as "day | time" and must match the select_whole_date_divide_format pattern,
        // otherwise parse throws ParseException.
        dateTimeText = selectDay + " | " + selectPicker

        val format = SimpleDateFormat(
            getString(R.string.select_whole_date_divide_format),
            Locale.getDefault()
        )

        val d = format.parse(dateTimeText) as Date
        // Clean time is sent in epoch seconds.
         cleanTime = d.time.div(1000)


        findViewById<TextView>(ViewIds.tv_back).setOneClickListener {
            onBackPressed()
        }

        findViewById<NeumorphButton>(ViewIds.btn_next).setOneClickListener {
                val createPropertyModel = PropertyCleaningRequestBodyModel().also {
                    it.cleanType = cleanType
                    it.cleanTime = cleanTime
                    it.accessType = accessType
                }

                // Both sides are in epoch seconds, so a time earlier than now triggers the failure
                // message.
                if (createPropertyModel.cleanTime < System.currentTimeMillis() / 1000) {
                    showReservationFailure()
                }


        }
    }


    private fun readIntentExtras() {
       val intent = this.intent
        // A missing cleaning type reads as 0.
        cleanType = intent.getIntExtra(EXTRA_CLEAN_TYPE, 0)
        // Unlike the other extras, a missing price becomes the text "null" through toString
        // instead of an empty string.
        price = intent.getStringExtra(EXTRA_PRICE).toString()
        geoAddress = intent.getStringExtra(EXTRA_GEO_ADDRESS) ?: ""
        selectDay= intent.getStringExtra(EXTRA_SELECT_DAY) ?: ""
        selectPicker= intent.getStringExtra(EXTRA_SELECT_PICKER) ?: ""
    }

    private fun submitCleaningRequest(
        propertyId: String,
        propertyCleaningRequestBodyModel: PropertyCleaningRequestBodyModel
    ) {
        submitting = true
        // The progress dialog opened here is closed by dismissDialog in observeResult.
        showProgress(this)
    }

    private fun observeResult() {
        propertyViewModel.responseFailedResult.observe(
            this
        ) { model ->
            if (model != null && submitting) {
                // Only status 400 shows the confirmation error; other failures just clear the
                // flag.
                if(model.statusCode==400){
                    showConfirmationError()
                }


                submitting = false
            }
            // Runs for every emission, including null models and those ignored because nothing was
            // being submitted.
            dismissDialog()
        }

    }


    private fun showReservationFailure() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.get_access_cleaning_reservation_fail))

    }

    private fun showConfirmationError() {
        showMessage(R.drawable.ic_fail_gray, getString(R.string.confirmation_error))

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation)
        readIntentExtras()
        setupViews()
        observeResult()
    }
}
