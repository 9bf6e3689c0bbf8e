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
import c.i.a.c_2
import c.i.a.f0.e_2
import c.i.a.h0.a_2
import c.i.a.l
import c.i.a.m_2
import c.i.a.s
import c.i.a.t
import c.i.a.w
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.ptrstovka.calendarview2.CalendarView2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import soup.neumorphism.NeumorphButton

class SelectDayActivity : BaseActivity(), s {
    private val selectedRanges = ArrayList<w>()
    private var dashboard = PropertyDashboardModel()
    private var currentReservation: PropertyReservationModel? = null
    private var nextReservations: ArrayList<PropertyReservationModel>? = null
    private var geoAddress: String = ""
    private var selectedDate: String = ""

    private var gpsAddress : String = ""

    companion object {
        private const val EXTRA_GEO_ADDRESS = "geoaddress"

        fun start(context: Context) {
            val nextActivity = Intent(context, SelectDayActivity::class.java)
            context.startActivity(nextActivity)
        }
        fun startWithGeoAddress(context: Context, geoAddress: String) {
            val nextActivity = Intent(context, SelectDayActivity::class.java)
            nextActivity.putExtra(EXTRA_GEO_ADDRESS, geoAddress)
            context.startActivity(nextActivity)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_day)
        // A missing extra becomes an empty string, which is still passed on to StartTimeActivity.
        geoAddress = intent.getStringExtra(EXTRA_GEO_ADDRESS)?: ""
        setupViews()

        val monthView : CalendarView2 = findViewById<CalendarView2>(R.id.calendar_view)
        monthView.setSelectionMode(0)
        val weekView : CalendarView2 = findViewById<CalendarView2>(R.id.calendar_view2)
        weekView.setSelectionMode(1)
        monthView.setPagingEnabled(false)
        weekView.setPagingEnabled(false)

        weekView.l(DisabledDayDecorator())

        // This throws if no current property is cached.
        val property = CacheStore.getCurrentProperty(this)!!
        dashboard = CacheStore.buildDashboard(property.id)
        currentReservation = dashboard.currentReservedGuest
        nextReservations = dashboard.nextReservedGuest

        a_2.b()

        val defaultFormat = SimpleDateFormat(
            getString(R.string.mid_date_format),
            Locale.getDefault()
        )
        // The default matches the date that setupViews selects in the week calendar, so the next
        // button has a date before any tap.
        selectedDate = defaultFormat.format(c_2.a().i().time)
    }

    override fun onResume() {
        super.onResume()
        refreshRanges()
    }

    private fun setupViews() {
        val weekCalendar = findViewById<CalendarView2>(R.id.calendar_view2)
        weekCalendar.setSelectedDate(c_2.a())
        // Every day label renders as an empty string.
        weekCalendar.setDayFormatter(BlankDayFormatter)

        val propertyModel = CacheStore.getCurrentProperty(this)
        val address = reverseGeocodeAddress()
        findViewById<TextView>(R.id.cleaning_location).text = String.format(Locale.getDefault(), "%s\n%s", propertyModel.name, address)


        findViewById<CalendarView2>(R.id.calendar_view).a0(
            ContextCompat.getColor(this, R.color.middleGray_def),
            ContextCompat.getColor(this, R.color.middleGray_def)
        )
        weekCalendar.a0(
            ContextCompat.getColor(this, R.color.dark_1),
            ContextCompat.getColor(this, R.color.dark_1)
        )

        // Paging is disabled on both calendars, so this listener is what keeps the month and week
        // views on the same page.
        weekCalendar.setOnMonthChangedListener(object : t {
            override fun a(widget: CalendarView2, date: c_2) {
                findViewById<CalendarView2>(R.id.calendar_view).setCurrentDate(date)
                findViewById<CalendarView2>(R.id.calendar_view2).setCurrentDate(date)
            }
        })


        updateDateLimits()

        weekCalendar.setOnDateChangedListener(this)
        val backButton = findViewById<TextView>(R.id.tv_back)
        backButton.setOneClickListener {
            onBackPressed()
        }

        val selectButton = findViewById<NeumorphButton>(R.id.btn_next)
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
        // This throws if the coordinate is null. When it is empty, no lookup is made and the
        // address line stays blank.
        val gpsCoordinate : CharSequence = propertyModel.gpsCoordinate!!
        val isEmptyGpsCoordinate :Boolean = gpsCoordinate.isEmpty()
        if (isEmptyGpsCoordinate) {
            gpsAddress = ""
        }

        else  {

            val geoCoder = Geocoder(this, Locale.getDefault())
            // At most one result is requested, and only its first address line is shown.
            val addresses = geoCoder.getFromLocation(
                propertyModel.latitude,
                propertyModel.longitude,
                1
            )
            if (addresses.size > 0) {
               address  = addresses[0].getAddressLine(0)

            }
        }

        return address
    }



    private fun toReservedRange(guest: PropertyReservationModel): w {
        val checkIn = guest.checkIn.split(".")
        val inYear = checkIn[0].toInt()
        // The date text is split on "." and read as year, month, day, with the month lowered by
        // one (12 becomes 11). Fewer than three parts throws an index error, and a non-numeric
        // part throws NumberFormatException.
        val inMonth = checkIn[1].toInt() - 1
        val inDay = checkIn[2].toInt()
        val checkOut = guest.checkOut.split(".")
        val outYear = checkOut[0].toInt()
        val outMonth = checkOut[1].toInt() - 1
        val outDay = checkOut[2].toInt()
        return w.c(
            c_2.e(
                inYear,
                inMonth,
                inDay
            ),c_2.e(
                outYear,
                outMonth,
                outDay
            )
        )
    }

    // Limits the calendar to one year before and one year after today.
    private fun updateDateLimits() {
        // The bounds are taken from the current time on each call, so later calls keep the
        // one-year window centred on today.
        val minimum = Calendar.getInstance()
        minimum.add(Calendar.YEAR, -1)
        val maximum = Calendar.getInstance()
        maximum.add(Calendar.YEAR, 1)
        findViewById<CalendarView2>(R.id.calendar_view).f0()
            .f()
            .n(minimum)
            .k(maximum)
            .f()
    }

    private fun refreshRanges() {
        // Ranges are rebuilt on every resume, so the list is emptied first to keep them from
        // piling up on repeat visits.
        selectedRanges.clear()
        addCurrentReservation()
        addNextReservations()
    }

    private fun addCurrentReservation() {
        if (currentReservation == null) {
            return
        }
        // A current reservation without an activation code is left off the calendar. Next
        // reservations are not filtered this way.
        if (currentReservation!!.activationCode == null) {
            return
        }
        val range = toReservedRange(currentReservation!!)
        val guestImage = currentReservation!!.guestImage
        selectedRanges.add(range)
        a_2.a(
            range.a()[0],
            guestImage
        )
        findViewById<CalendarView2>(R.id.calendar_view).Q(range)
        updateDateLimits()
    }

    private fun addNextReservations() {
        if (nextReservations == null) {
            return
        }
        for (nextReservation in nextReservations!!) {
            val range = toReservedRange(nextReservation)
            val guestImage = nextReservation.guestImage
            selectedRanges.add(range)
            a_2.a(
                range.a()[0],
                guestImage
            )
            findViewById<CalendarView2>(R.id.calendar_view).Q(range)
            updateDateLimits()
        }
    }

    override fun r(widget: CalendarView2, date: c_2, selected: Boolean) {
        val log = "select date : " + date.i()
        val selectDefaultFormat = SimpleDateFormat(
            getString(R.string.mid_date_format),
            Locale.getDefault()
        )
        // This uses the same pattern as onCreate, so StartTimeActivity always receives the date in
        // one format.
        selectedDate = selectDefaultFormat.format(date.i())
        // This is the same test DisabledDayDecorator uses. selectedDate has already been updated
        // even when it passes.
        if (date.p(c_2.a())) {
            widget.s()
        }
    }


    inner class DisabledDayDecorator : l() {
        override fun d(day: c_2?): Boolean {
            // This throws if the day passed in is null.
            return day!!.p(c_2.a())
        }
        override fun a(view: m_2?) {
            view?.a(object : ForegroundColorSpan(ContextCompat.getColor(this@SelectDayActivity, R.color.calendar_disable)){})
            view?.j(false)
        }
    }

    private object BlankDayFormatter : e_2 {
        override fun a(it: c_2): String = ""
    }
}
