/*
 * Collects how cleaners will enter the property for a cleaning booking. It receives the clean
 * type, price, address and the chosen day and time as text, turns the day and time into epoch
 * seconds, and lets the user pick one of two access types. readIntentExtras must run before
 * bindViews, which builds dateTimeText from selectDay and selectPicker. The next button assembles
 * a PropertyCleaningRequestBodyModel and checks it against the 24-hour advance rule. Failures
 * published by PropertyViewModel are only reported while isSubmitting is set, and
 * submitReservation is what sets it.
 */
package com.evsato.premo.manage.cleaning

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import androidx.lifecycle.Observer
import app.core.BaseActivity
import app.database.CacheStore
import app.data.viewmodel.device.PropertyViewModel
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.body.PropertyCleaningRequestBodyModel
import kotlinx.android.synthetic.main.activity_get_access.*
import org.koin.android.ext.android.inject
import java.text.SimpleDateFormat
import java.util.Date

class GetAccessActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener {

    private val reservationViewModel: PropertyViewModel by inject()
    private var cleanType = 0
    /**
     * Seconds since the epoch, not milliseconds.
     */
    private var cleanTime: Long = 0
    /**
     * 0 for the rbtn_home option and 1 for the rbtn_pin option.
     */
    private var accessType = 0
    /**
     * Set by submitReservation and cleared by the observer, so failures that arrive outside a
     * submission show no message.
     */
    private var isSubmitting = false
    private var price = ""
    private var geoAddress = ""
    private var dateTimeText = ""
    private var extraText = ""
    private var secondaryText = ""
    private var selectDay = ""
    private var selectPicker = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_access)
        readIntentExtras()
        bindViews()
        observeResult()
    }

    @SuppressLint("SetTextI18n", "SimpleDateFormat")
    private fun bindViews() {
        rbtn_home.setOnCheckedChangeListener(this)
        rbtn_pin.setOnCheckedChangeListener(this)

        val propertyName =
            CacheStore.getCurrentProperty(this).name
        cleaning_location.text = propertyName + "\n" + geoAddress
        dateTimeText = selectDay + " | " + selectPicker
        val dateFormat = SimpleDateFormat(
            getString(R.string.select_whole_date_divide_format)
        )
        // parse throws ParseException when the "day | time" text does not match the format
        // resource, so both extras must arrive in that shape. Dividing by 1000 gives seconds,
        // which matches the clock comparison below.
        val date = dateFormat.parse(dateTimeText) as Date
        cleanTime = date.time / 1000

        tv_back.setOneClickListener {
            onBackPressed()
        }

        btn_next.setOneClickListener {
            val cleaningReservation = PropertyCleaningRequestBodyModel()
            cleaningReservation.cleanType = cleanType
            cleaningReservation.cleanTime = cleanTime
            cleaningReservation.accessType = accessType

            // Both sides of the check are in seconds, and 24 * 60 * 60 = 86400. With now at
            // 1,000,000, any cleanTime below 1,086,400 is rejected.
            val timestamp = System.currentTimeMillis() / 1000
            // the selected cleaning time lies less than 24 hours ahead
            if (cleaningReservation.cleanTime < timestamp + 24 * 60 * 60) {
                showAdvanceBookingError()
            }
        }

        // Setting rbtn_home fires onCheckedChanged, which clears rbtn_pin. accessType is still set
        // here so that the row tap alone decides the value.
        at_home_layout.setOneClickListener {
            rbtn_home.isChecked = true
            rbtn_pin.isChecked = false
            accessType = 0
        }

        pin_layout.setOneClickListener {
            rbtn_home.isChecked = false
            rbtn_pin.isChecked = true
            accessType = 1
        }
    }

    private fun readIntentExtras() {
        cleanType = intent.getIntExtra(KEY_CLEAN_TYPE, 0)
        // Unlike the other strings, a missing price becomes the text "null" rather than "".
        price = intent.getStringExtra(KEY_PRICE).toString()
        geoAddress = intent.getStringExtra(KEY_GEO_ADDRESS) ?: ""
        selectDay = intent.getStringExtra(KEY_SELECT_DAY) ?: ""
        selectPicker = intent.getStringExtra(KEY_SELECT_PICKER) ?: ""
    }

    private fun submitReservation(
        propertyId: String,
        propertyCleaningRequestBodyModel: PropertyCleaningRequestBodyModel
    ) {
        // Shows a progress dialog, which the observer dismisses on the next failure emission.
        isSubmitting = true
        showProgress(this)
    }

    private fun observeResult() {
        reservationViewModel.responseFailedResult.observe(this, Observer {
            // Only status 400 shows a message; any other failure just clears the flag.
            // dismissDialog runs on every emission, whether or not a submission is pending.
            if (it != null && isSubmitting) {
                if (it.statusCode == 400) {
                    showCleaningFailed()
                }
                isSubmitting = false
            }
            dismissDialog()
        })
    }

    private fun showCleaningFailed() {
        val message = getString(R.string.get_access_cleaning_reservation_fail)
        showMessage(R.drawable.ic_fail_gray, message)
    }

    private fun showAdvanceBookingError() {
        val message =
            getString(R.string.bookings_have_to_be_made_24h_or_more_in_advance)
        showMessage(R.drawable.ic_fail_gray, message)
    }

    /**
     * Unchecking the other button re-enters this method for that button with isChecked false,
     * which sets accessType to that button's value. The assignment after the if then runs last and
     * restores the value for the button just checked. For example, checking home sets pin to
     * false, the nested call sets 1, and then this call sets 0.
     */
    override fun onCheckedChanged(rbtn: CompoundButton?, isChecked: Boolean) {
        when (rbtn?.id) {
            R.id.rbtn_home -> {
                if (isChecked) {
                    rbtn_pin.isChecked = false
                }
                accessType = 0
            }
            R.id.rbtn_pin -> {
                if (isChecked) {
                    rbtn_home.isChecked = false
                }
                accessType = 1
            }
        }
    }

    /**
     * The keys are private, so start is the way to build an intent this activity can read.
     */
    companion object Starter {
        fun start(
            context: Context,
            cleanType: Int,
            price: String,
            geoAddress: String,
            selectDay: String,
            selectPicker: String
        ) {
            val starter = Intent(context, GetAccessActivity::class.java)
            starter.putExtra(KEY_CLEAN_TYPE, cleanType)
            starter.putExtra(KEY_PRICE, price)
            starter.putExtra(KEY_GEO_ADDRESS, geoAddress)
            starter.putExtra(KEY_SELECT_DAY, selectDay)
            starter.putExtra(KEY_SELECT_PICKER, selectPicker)
            context.startActivity(starter)
        }

        private const val KEY_CLEAN_TYPE = "cleantype"
        private const val KEY_PRICE = "price"
        private const val KEY_GEO_ADDRESS = "geoaddress"
        private const val KEY_SELECT_DAY = "selectday"
        private const val KEY_SELECT_PICKER = "selectpicker"
    }
}
