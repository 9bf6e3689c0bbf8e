/*
 * Lets the user pick a cleaning day for the cached current property and passes it to
 * StartTimeActivity. Two CalendarView2 widgets work together: calendar_view shows the property's
 * current and upcoming reservations as ranges, with each guest image cached under its check-in
 * day, while calendar_view2 holds the day the user picks and tints past days. onCreate wires the
 * views and loads the dashboard from CacheStore, then onResume adds the reservation ranges, so the
 * dashboard is read before the first resume. The picked day is kept as text in the mid_date_format
 * pattern and sent on with the geo address extra.
 */
package com.evsato.premo.manage.cleaning

import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import app.database.CacheStore
import com.ptrstovka.calendarview2.CalendarDay
import com.ptrstovka.calendarview2.format.DayFormatter
import com.ptrstovka.calendarview2.utils.DayImageCache
import com.ptrstovka.calendarview2.DayViewDecorator
import com.ptrstovka.calendarview2.DayViewFacade
import com.ptrstovka.calendarview2.OnDateSelectedListener
import com.ptrstovka.calendarview2.OnMonthChangedListener
import com.ptrstovka.calendarview2.Range
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.ptrstovka.calendarview2.CalendarView2
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import soup.neumorphism.NeumorphButton

class SelectDayActivity : BaseActivity(), OnDateSelectedListener {
    /**
     * Ranges already added to calendar_view; once it is non-empty, refreshRanges skips rebuilding
     * them.
     */
    private val selectedRanges = ArrayList<Range>()
    private var dashboard = PropertyDashboardModel()
    private var currentReservation: PropertyReservationModel? = null
    private var nextReservations: ArrayList<PropertyReservationModel>? = null
    private var geoAddress: String = ""
    /**
     * Day passed to StartTimeActivity, formatted with mid_date_format; it starts as today and each
     * onDateSelected call overwrites it.
     */
    private var selectedDate: String = ""

    private var gpsAddress : String = ""

    companion object {
        private const val EXTRA_GEO_ADDRESS = "geoaddress"

        fun start(context: Context) {
            val nextActivity = Intent(context, SelectDayActivity::class.java)
            context.startActivity(nextActivity)
        }
        /**
         * The address arrives under EXTRA_GEO_ADDRESS; start() sends none, and onCreate then uses
         * an empty address.
         */
        fun startWithGeoAddress(context: Context, geoAddress: String) {
            val nextActivity = Intent(context, SelectDayActivity::class.java)
            nextActivity.putExtra(EXTRA_GEO_ADDRESS, geoAddress)
            context.startActivity(nextActivity)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_day)
        geoAddress = intent.getStringExtra(EXTRA_GEO_ADDRESS)?: ""
        // setupViews runs before the dashboard is read below; it uses the cached property, and
        // reservation ranges come later in onResume.
        setupViews()

        val monthView : CalendarView2 = findViewById<CalendarView2>(R.id.calendar_view)
        monthView.setSelectionMode(0)
        val weekView : CalendarView2 = findViewById<CalendarView2>(R.id.calendar_view2)
        weekView.setSelectionMode(1)
        monthView.setPagingEnabled(false)
        weekView.setPagingEnabled(false)

        weekView.addDecorator(DisabledDayDecorator())

        // Throws if no current property is cached, since the dashboard is built from its id.
        val property = CacheStore.getCurrentProperty(this)!!
        dashboard = CacheStore.buildDashboard(property.id)
        currentReservation = dashboard.currentReservedGuest
        nextReservations = dashboard.nextReservedGuest

        // Empties the image cache before refreshRanges fills it with this property's guest images.
        DayImageCache.clear()

        val defaultFormat = SimpleDateFormat(
            getString(R.string.mid_date_format),
            Locale.getDefault()
        )
        // Today is the default pick, matching the day preselected on the week view in setupViews.
        selectedDate = defaultFormat.format(CalendarDay.today().date.time)
    }

    override fun onResume() {
        super.onResume()
        refreshRanges()
    }

    private fun setupViews() {
        val weekCalendar = findViewById<CalendarView2>(R.id.calendar_view2)
        weekCalendar.setSelectedDate(CalendarDay.today())
        weekCalendar.setDayFormatter(BlankDayFormatter)

        val propertyModel = CacheStore.getCurrentProperty(this)
        val address = reverseGeocodeAddress()
        // Property name goes on the first line and the reverse-geocoded address on the second; the
        // second line is empty when geocoding yields nothing.
        findViewById<TextView>(R.id.cleaning_location).text = String.format(Locale.getDefault(), "%s\n%s", propertyModel.name, address)


        findViewById<CalendarView2>(R.id.calendar_view).setRangeColors(
            ContextCompat.getColor(this, R.color.middleGray_def),
            ContextCompat.getColor(this, R.color.middleGray_def)
        )
        weekCalendar.setRangeColors(
            ContextCompat.getColor(this, R.color.dark_1),
            ContextCompat.getColor(this, R.color.dark_1)
        )

        // When the week view's month changes, both calendars are set to that date so the month
        // view follows it.
        weekCalendar.setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: CalendarView2, date: CalendarDay) {
                findViewById<CalendarView2>(R.id.calendar_view).setCurrentDate(date)
                findViewById<CalendarView2>(R.id.calendar_view2).setCurrentDate(date)
            }
        })


        updateDateLimits()

        // Day picks on the week view are handled by this activity's onDateSelected.
        weekCalendar.setOnDateChangedListener(this)
        val backButton = findViewById<TextView>(R.id.tv_back)
        backButton.setOneClickListener {
            onBackPressed()
        }

        val selectButton = findViewById<NeumorphButton>(R.id.btn_next)
        // Passes whatever selectedDate holds at tap time, which is today unless a later day was
        // picked.
        selectButton.setOneClickListener {
            StartTimeActivity.launch(
                this@SelectDayActivity,
                geoAddress,
                selectedDate
            )
        }
    }

    private fun reverseGeocodeAddress(): String {
        var address = ""

        val propertyModel = CacheStore.getCurrentProperty(this)
        // Throws if the property has no gpsCoordinate; an empty one skips geocoding and the method
        // returns an empty address.
        val gpsCoordinate : CharSequence = propertyModel.gpsCoordinate!!
        val isEmptyGpsCoordinate :Boolean = gpsCoordinate.isEmpty()
        if (isEmptyGpsCoordinate) {
            gpsAddress = ""
        }

        else  {

            val geoCoder = Geocoder(this, Locale.getDefault())
            // Asks for at most one result; an IOException is treated like no result.
            val addresses = try {
                geoCoder.getFromLocation(
                    propertyModel.latitude,
                    propertyModel.longitude,
                    1
                )
            } catch (e: IOException) {
                null
            }
            // Only the first address line of the first match is used, and a null line becomes
            // empty.
            if (addresses != null && addresses.size > 0) {
               address  = addresses[0].getAddressLine(0) ?: ""

            }
        }

        return address
    }



    private fun toReservedRange(guest: PropertyReservationModel): Range {
        // Dates are read as year.month.day; a field that is not a number throws
        // NumberFormatException, and fewer than three fields throws IndexOutOfBoundsException.
        val checkIn = guest.checkInDate.split(".")
        val inYear = checkIn[0].toInt()
        // The month is lowered by one before CalendarDay.from, so a month field of 03 is passed as
        // 2, while year and day go through unchanged.
        val inMonth = checkIn[1].toInt() - 1
        val inDay = checkIn[2].toInt()
        val checkOut = guest.checkOutDate.split(".")
        val outYear = checkOut[0].toInt()
        val outMonth = checkOut[1].toInt() - 1
        val outDay = checkOut[2].toInt()
        return Range.range(
            CalendarDay.from(
                inYear,
                inMonth,
                inDay
            ),CalendarDay.from(
                outYear,
                outMonth,
                outDay
            )
        )
    }

    // Limits the calendar to one year before and one year after today.
    private fun updateDateLimits() {
        // Bounds come from the current time at each call and are set only on calendar_view, not on
        // the week view.
        val minimum = Calendar.getInstance()
        minimum.add(Calendar.YEAR, -1)
        val maximum = Calendar.getInstance()
        maximum.add(Calendar.YEAR, 1)
        findViewById<CalendarView2>(R.id.calendar_view).state()
            .edit()
            .setMinimumDate(minimum)
            .setMaximumDate(maximum)
            .commit()
    }

    private fun refreshRanges() {
        // Ranges are built once. Later resumes keep the ranges already added to the calendar view
        // instead of adding them again.
        if (selectedRanges.isNotEmpty()) return
        selectedRanges.clear()
        addCurrentReservation()
        addNextReservations()
    }

    private fun addCurrentReservation() {
        // A current guest without an activationCode is not shown; the upcoming reservations below
        // have no such check.
        if (currentReservation == null) {
            return
        }
        if (currentReservation!!.activationCode == null) {
            return
        }
        val range = toReservedRange(currentReservation!!)
        val guestImage = currentReservation!!.guestImage
        selectedRanges.add(range)
        // The guest image is keyed by the first day of the range, which is the check-in day.
        DayImageCache.put(
            range.days()[0],
            guestImage
        )
        findViewById<CalendarView2>(R.id.calendar_view).addRange(range)
        // Limits are committed again after each added range, keeping the one-year window on
        // calendar_view.
        updateDateLimits()
    }

    private fun addNextReservations() {
        if (nextReservations == null) {
            return
        }
        // Each upcoming reservation gets a range and a cached image in the same way, in list
        // order.
        for (nextReservation in nextReservations!!) {
            val range = toReservedRange(nextReservation)
            val guestImage = nextReservation.guestImage
            selectedRanges.add(range)
            DayImageCache.put(
                range.days()[0],
                guestImage
            )
            findViewById<CalendarView2>(R.id.calendar_view).addRange(range)
            updateDateLimits()
        }
    }

    override fun onDateSelected(widget: CalendarView2, date: CalendarDay, selected: Boolean) {
        val log = "select date : " + date.date
        val selectDefaultFormat = SimpleDateFormat(
            getString(R.string.mid_date_format),
            Locale.getDefault()
        )
        // The selected flag is not checked, so any date event from the week view replaces
        // selectedDate.
        selectedDate = selectDefaultFormat.format(date.date)
        // This is the same test DisabledDayDecorator uses. When it passes, selectedDate falls back
        // to today's date.
        if (date.isBefore(CalendarDay.today())) {
            selectedDate = selectDefaultFormat.format(CalendarDay.today().date.time)
            // Clearing the selection leaves no past day highlighted while selectedDate points at
            // today.
            widget.clearSelection()
        }
    }


    inner class DisabledDayDecorator : DayViewDecorator() {
        override fun shouldDecorate(day: CalendarDay?): Boolean {
            // Throws if the calendar passes a null day; only days before today match, and decorate
            // tints them with calendar_disable.
            return day!!.isBefore(CalendarDay.today())
        }
        override fun decorate(view: DayViewFacade?) {
            view?.addSpan(object : ForegroundColorSpan(ContextCompat.getColor(this@SelectDayActivity, R.color.calendar_disable)){})
            view?.setDaysDisabled(false)
        }
    }

    private object BlankDayFormatter : DayFormatter {
        /**
         * Every day formats to the same empty text, so the week view's cells get no day label from
         * this formatter.
         */
        override fun format(it: CalendarDay): String = ""
    }
}
