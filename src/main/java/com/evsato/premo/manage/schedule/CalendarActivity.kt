/*
 * Shows the current property's reservations on a calendar. onCreate reads the property's dashboard
 * from CacheStore, keeps its current and next guests, and clears DayImageCache. The first onResume
 * turns each guest into a Range, adds it to the calendar view, and caches the guest image under
 * the range's first day. Tapping a day looks for a reservation whose check-in/check-out timestamps
 * cover it and opens ReservationDetailDialog for it. After a tap, or when that dialog closes, the
 * date limits are reset and the calendar moves back to the tapped day.
 */
package com.evsato.premo.manage.schedule

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.core.BaseActivity
import app.database.CacheStore
import app.dialog.ReservationDetailDialog
import com.ptrstovka.calendarview2.CalendarDay
import com.ptrstovka.calendarview2.utils.DayImageCache
import com.ptrstovka.calendarview2.OnDateSelectedListener
import com.ptrstovka.calendarview2.OnMonthChangedListener
import com.ptrstovka.calendarview2.Range
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.ptrstovka.calendarview2.CalendarView2
import kotlinx.android.synthetic.main.activity_calendar.*
import java.util.Calendar
import java.util.Locale

class CalendarActivity : BaseActivity(), OnDateSelectedListener {

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, CalendarActivity::class.java)
            context.startActivity(starter)
        }
    }

    private var startMillis: Long = 0
    private var endMillis: Long = 0

    private var logTag = "CalendarActivity"

    /**
     * Holds every range drawn so far; reloadReservations uses it to tell whether the ranges were
     * already added.
     */
    private val dateRanges = ArrayList<Range>()

    private var currentGuest: PropertyReservationModel?= null
    private var nextGuests: ArrayList<PropertyReservationModel>? = null
    private var dashboard = PropertyDashboardModel()

    private var propertyName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        dashboard = CacheStore.buildDashboard(CacheStore.getCurrentProperty(this).id)
        currentGuest = dashboard.currentReservedGuest
        nextGuests = dashboard.nextReservedGuest

        // Cleared before onResume puts this screen's guest images into the cache.
        DayImageCache.clear()

        initViews()
    }

    override fun onResume() {
        super.onResume()
        reloadReservations()
    }

    private fun initViews() {
        // The !! throws if the dashboard has no property.
        propertyName = dashboard.property!!.name
        val addr2 = dashboard.property!!.addr2
        val zipCOde = dashboard.property!!.zipCode

        cleaning_location.text =
            String.format(Locale.getDefault(), "%s\n%s %s", propertyName, addr2, zipCOde)

        calendar_view.run {
            setSelectionMode(0)
        }

        calendar_view
            .setRangeColors(ContextCompat.getColor(this, R.color.premoTiger_t), ContextCompat.getColor(this, R.color.transparent))

        // Paging to another month makes that month's day the view's current date.
        calendar_view.setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: CalendarView2, date: CalendarDay) {
                calendar_view
                    .setCurrentDate(date)
            }
        })

        setCalendarRange()

        calendar_view.setOnDateChangedListener(this)

        tv_back.setOneClickListener {
            onBackPressed()
        }
    }

    /**
     * Packs the local calendar day of an epoch-millis value into a yyyyMMdd integer, so plain
     * integer comparison orders days. Calendar.MONTH is zero-based, hence the +1: month index 2,
     * day 5 of year 2023 gives 20230305.
     */
    private fun millisToDateInt(date: Long): Int {
        return Calendar.getInstance()
            .apply {
                timeInMillis = date
            }.run {
                String.format("%04d%02d%02d",
                    get(Calendar.YEAR),
                    get(Calendar.MONTH) + 1,
                    get(Calendar.DAY_OF_MONTH)
                ).toInt()
            }
    }

    // Check-in/check-out dates are "yyyy.MM.dd" strings
    private fun toDateRange(guest: PropertyReservationModel): Range {
        // The month gets -1 to match the zero-based month that getReservId undoes with +1. A
        // string with fewer than three dot-separated parts throws IndexOutOfBoundsException, and a
        // non-numeric part throws NumberFormatException.
        val checkInDate = guest.checkInDate.split(".")
            .run {
                Triple(this[0].toInt(), this[1].toInt() -1, this[2].toInt())
            }
        val checkOutDate = guest.checkOutDate.split(".")
            .run {
                Triple(this[0].toInt(), this[1].toInt() -1, this[2].toInt())
            }
        val startDate = CalendarDay.from(checkInDate.first, checkInDate.second, checkInDate.third)
        val endDate = CalendarDay.from(checkOutDate.first, checkOutDate.second, checkOutDate.third)

        return Range.range(startDate, endDate)
    }

    /**
     * Returns the reservId of a guest whose day span covers the date, with both ends inclusive, or
     * "" if none does. The spans come from checkIn/checkOut seconds (times 1000 for millis), not
     * from the date strings used to draw the ranges. The next guests are checked after the current
     * guest, so a matching next guest replaces it, and a later match in the list replaces an
     * earlier one.
     */
    private fun getReservId(date: CalendarDay): String {

        // "%4d" pads with spaces rather than zeros, but it gives the same digits as
        // millisToDateInt for four-digit years.
        val selectedDateInt = String.format(
            "%4d%02d%02d",
            date.year,
            date.month + 1,
            date.day).toInt()

        var reservId = ""

        if (currentGuest != null && currentGuest!!.reservId != "") {
            val checkInDate = millisToDateInt(currentGuest!!.checkIn * 1000)
            val checkOutDate = millisToDateInt(currentGuest!!.checkOut * 1000)

            if (checkInDate <= selectedDateInt &&
                checkOutDate >= selectedDateInt) {
                reservId = currentGuest!!.reservId
            }
        }
        nextGuests?.let { arraylist ->
            arraylist.forEach { nextReservationGuest ->
                val checkInDate = millisToDateInt(nextReservationGuest.checkIn * 1000)
                val checkOutDate = millisToDateInt(nextReservationGuest.checkOut * 1000)

                if (checkInDate <= selectedDateInt && checkOutDate >= selectedDateInt) {
                    reservId = nextReservationGuest.reservId
                }
            }
        }
        return reservId
    }

    /**
     * Limits the calendar to one year before and one year after the present moment; this runs
     * again after every range added and every tap.
     */
    private fun setCalendarRange() {
        // set range
        val today = Calendar.getInstance()
        today.add(Calendar.YEAR, -1)

        val oneYear = Calendar.getInstance()
        oneYear.add(Calendar.YEAR, 1)

        calendar_view
            .state()
            .edit()
            .setMinimumDate(today)
            .setMaximumDate(oneYear)
            .commit()
    }

    private fun reloadReservations() {

        // Ranges are built once from the guests read in onCreate. Later resumes keep the
        // ranges already added to the calendar view instead of adding them again.
        if (dateRanges.isNotEmpty()) return
        dateRanges.clear()

        addCurrentGuestRange()
        addNextGuestRanges()
    }

    private fun addCurrentGuestRange() {

        // The current guest is drawn only if it has an activationCode, whereas getReservId does
        // not check this.
        currentGuest?.let { currentGuest ->
            if (currentGuest.activationCode != null) {
                val range = toDateRange(currentGuest)
                val guestImage = currentGuest.guestImage

                dateRanges.add(range)

                // The image is tied to the range's first day, which is the check-in day.
                DayImageCache.put(range.days()[0], guestImage)

                calendar_view.addRange(range)

                setCalendarRange()
            }
        }
    }

    private fun addNextGuestRanges() {

        // Every next guest is drawn, without any activationCode check.
        nextGuests?.let {nextGuest ->
            nextGuest.forEach {
                val range = toDateRange(it)
                val guestImage = it.guestImage
                dateRanges.add(range)

                DayImageCache.put(range.days()[0], guestImage)
                calendar_view.addRange(range)

                setCalendarRange()
            }
        }
    }

    /**
     * The selected flag is ignored; every tap runs the same lookup.
     */
    override fun onDateSelected(widget: CalendarView2, date: CalendarDay, selected: Boolean) {

        val reservId = getReservId(date)
        if (reservId != "") {
            ReservationDetailDialog.newInstance(reservId).run {
                show(supportFragmentManager,"calendarDetailDialogFragment")
                // Only the "Close" content event is handled; any other value does nothing.
                setContentListener {
                    when (it) {
                        "Close" -> {
                            // Reset the calendar once the detail dialog is closed
                            setCalendarRange()
                            this@CalendarActivity.calendar_view.setCurrentDate(date)
                        }
                    }
                }
            }
            return
        } else {
            // A day with no reservation still resets the limits and returns the view to that day.
            setCalendarRange()
            calendar_view.setCurrentDate(date)
        }
    }
}
