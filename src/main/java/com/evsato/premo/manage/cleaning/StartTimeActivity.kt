/*
 * Lets the user pick a start hour on a day chosen earlier, then opens ServiceTypeActivity.
 * onCreate reads the day and address extras, turns the time picker into an hour-only picker
 * defaulting to 11, and resolves the current property's address with Geocoder on a background
 * thread before showing the property name and address. Next joins the day text and hour label,
 * parses them with the select_whole_date_divide_format resource into epoch seconds, and either
 * shows a notice when the start is under 24 hours away or launches ServiceTypeActivity with that
 * timestamp.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import com.evsato.premo.R as AppRes
import app.core.BaseActivity
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyModel
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import soup.neumorphism.NeumorphButton

class StartTimeActivity : BaseActivity() {
    private var geoAddress: String = ""
    /**
     * Parsed together with selectedTime, so it has to match the date part of
     * select_whole_date_divide_format.
     */
    private var selectDay: String = ""
    private var fullDateTime: String = ""
    private var selectedTime: String = ""
    private var startTimestamp: Long = 0L

    private fun setupTimePicker() {
        // Only the hour is selectable: hide the minute column and its divider
        val minute: View = findViewById<TimePicker>(AppRes.id.timePicker).findViewById(
            Resources.getSystem().getIdentifier("minute", "id", "android")
        )
        minute.visibility = View.GONE

        val divider: View = findViewById<TimePicker>(AppRes.id.timePicker).findViewById(
            Resources.getSystem().getIdentifier("divider", "id", "android")
        )
        divider.visibility = View.GONE

        // Picker and selectedTime start at the same hour, so Next works without touching the
        // picker.
        findViewById<TimePicker>(AppRes.id.timePicker).hour = 11
        selectedTime = formatHourLabel(11)

        // Only the hour is read; labels always carry minute 00.
        findViewById<TimePicker>(AppRes.id.timePicker).setOnTimeChangedListener { timePicker, hour, minute ->
            selectedTime = formatHourLabel(timePicker.hour)
        }

        findViewById<TextView>(AppRes.id.tv_back).setOneClickListener {
            onBackPressed()
        }
        findViewById<NeumorphButton>(AppRes.id.btn_next).setOneClickListener {
            // The " | " joiner has to match the divider in the format resource or parsing fails.
            fullDateTime = selectDay + " | " + selectedTime
            val sdf = SimpleDateFormat(getString(R.string.select_whole_date_divide_format), Locale.getDefault())
            val mDate = sdf.parse(fullDateTime) as Date
            // Date.time is milliseconds; dividing by 1000 gives the seconds that
            // ServiceTypeActivity.launch receives.
            startTimestamp = mDate.time / 1000
            // Check if the selected time is at least 24 hours from now
            if((startTimestamp - System.currentTimeMillis() / 1000) < 24*60*60) {
                // Example: a start 23 hours away gives 82800, below 86400, so the notice shows and
                // the screen stays.
                showAdvanceNotice()
            }
            else {
                ServiceTypeActivity.launch(this, startTimestamp)
            }
        }
    }

    private fun readIntentExtras() {
        // Missing extras become empty strings.
        geoAddress = intent.getStringExtra(EXTRA_GEO_ADDRESS) ?: ""
        selectDay = intent.getStringExtra(EXTRA_SELECT_DAY) ?: ""
    }

    private fun resolveCurrentAddress(property: PropertyModel): String {
        // A property without GPS coordinates gets an empty address and no lookup.
        if (property.gpsCoordinate!!.isEmpty()) return ""

        val geoCoder = android.location.Geocoder(this, java.util.Locale.getDefault())
        val addresses = try {
            // Blocking lookup, hence the background thread in onCreate; at most one result is
            // requested, and an IOException yields an empty address.
            geoCoder.getFromLocation(
                property.latitude,
                property.longitude,
                1
            )
        } catch (e: IOException) {
            return ""
        }
        return if (addresses!!.size > 0) addresses[0].getAddressLine(0) else ""
    }

    private fun formatHourLabel(hr: Int): String {
        // Builds that hour on the epoch date; "hh:mm a" gives 12-hour text, e.g. 13 becomes "01:00
        // PM" in an English locale.
        val time = java.sql.Time(hr, 0, 0)
        val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
        return format.format(time)
    }

    private fun showAdvanceNotice() {
        val msg : String = getString(R.string.bookings_have_to_be_made_24h_or_more_in_advance)
        showMessage(R.drawable.ic_fail_gray, msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start_time)
        readIntentExtras()
        setupTimePicker()
        // CacheStore is read here on the main thread; only the address lookup runs on the thread.
        val property = CacheStore.getCurrentProperty(this)
        // Read on the main thread so the worker thread only needs the property for coordinates.
        val propertyName = property.name
        Thread {
            val address = resolveCurrentAddress(property)
            runOnUiThread {
                // The lookup can finish after the activity is gone; the view is then left alone.
                if (!isDestroyed) findViewById<TextView>(AppRes.id.cleaning_location).text = String.format(Locale.getDefault(), "%s\n%s", propertyName, address)
            }
        }.start()
    }

    companion object {
        /**
         * Keys shared by launch and readIntentExtras.
         */
        private const val EXTRA_GEO_ADDRESS = "geoaddress"
        private const val EXTRA_SELECT_DAY = "selectday"

        fun launch(context: Context, geoAddress: String, selectDay: String) {
            val intent = Intent(context, StartTimeActivity::class.java).apply {
                putExtra(EXTRA_GEO_ADDRESS, geoAddress)
                putExtra(EXTRA_SELECT_DAY, selectDay)
            }
            context.startActivity(intent)
        }
    }
}
