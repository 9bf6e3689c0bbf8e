/*
 * Shows a property dashboard built from a model that CacheStore assembles for the current
 * property. The dashboard has a guest profile, alarm tiles for climate readings and the next
 * guest, alert banners, a low-battery list, weather and setup prompts. onCreate reads the
 * arguments, and onViewCreated runs setupViews, which hides the data-dependent sections and wires
 * click listeners to dialogs. refreshDashboard or loadData then builds a PropertyDashboardModel
 * and runs the update methods in a fixed order. updateCurrentGuestLayout fills guest fields that
 * the profile click listener, getGuestFullName and getGuestStayRange read later. Every view lookup
 * goes through requireView, so the public update methods other than showAirbnbUpdate need the
 * fragment's view to exist.
 */
package app.dashboard

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Resources
import android.graphics.Point
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.BaseFragment
import com.bumptech.glide.Glide
import com.evsato.premo.R.id as ViewIds
import app.guest.events.HubEventFlag
import app.guest.events.HubEventListener
import app.database.CacheStore
import app.data.type.DeviceType
import app.data.type.SensorStatus
import app.dialog.InviteGuestDialogFragment
import app.dialog.RequestDialog
import app.dialog.SecurityAlertDialogFragment
import app.dialog.SecurityGasAlertDialogFragment
import app.dialog.SecuritySmokeAlertDialogFragment
import app.dialog.UpcomingGuestDialogFragment
import app.places.model.HubInfo
import com.evsato.premo.R
import com.evsato.premo.manage.schedule.CalendarActivity
import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.evsato.premo.sdk.api.model.weather.WeatherModel
import com.evsato.premo.startregister.HardwareTimeActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.fragment_dashboard.*

class DashboardFragment : BaseFragment() {
    // Each overload sets at most one argument key, and onCreate reads both, so a key that was not
    // set falls back to its default.
    companion object {
        @JvmStatic
        fun newInstance(): DashboardFragment {
            return DashboardFragment()
        }

        /**
         * A fragment made by the other two factories has no "propId" key, and the string template
         * in onCreate then stores the text "null" in propId.
         */
        @JvmStatic
        fun newInstance(propId: String): DashboardFragment {
            val fragment = DashboardFragment()
            val args = Bundle()
            args.putString("propId", propId)
            fragment.arguments = args
            return fragment
        }

        /**
         * Read in onCreate; setupViews uses it to decide whether the reservation update banner
         * starts visible.
         */
        @JvmStatic
        fun newInstance(airBnbUpdate: Boolean): DashboardFragment {
            val fragment = DashboardFragment()
            val args = Bundle()
            args.putBoolean("airBnbUpdate", airBnbUpdate)
            fragment.arguments = args
            return fragment
        }
    }

    // Stays null until setCallback is called; the root view's touch listener sends FRAGMENT_TOUCH
    // through it.
    private var callback: HubEventListener? = null

    // Assigned only in showSensorBatteryList, which builds a new adapter on every call, so reading
    // it before the first battery update throws UninitializedPropertyAccessException.
    private lateinit var sensorAdapter: SensorBatteryAdapter

    // Set only by updateCurrentGuestLayout: it is true only when a current guest has a non-empty
    // reservation id and the property status is 200.
    private var guestCheckedIn = false
    private var airBnbUpdate = false

    private val tag = "DashboardFragment"
    private var guestFullName = ""
    private var guestFirstName = ""
    private var guestLastName = ""
    // Written by formatGuestDates; while both are still empty, getGuestStayRange returns " - ".
    private var guestStartDay = ""
    private var guestEndDay = ""

    // setupViews shows these in the temperature and humidity tiles until updateSensorStatus writes
    // real readings over them.
    private var temperatureTarget = "30"
    private var humidityTarget = "45"

    private var defaultCount = "2"
    // reservationId, pinCode and activationCode are copied from the current guest and passed to
    // InviteGuestDialogFragment when the profile is tapped. They are not cleared when the guest
    // goes away, but the profile layout is hidden in that case.
    private var reservationId = ""
    private var pinCode = ""
    private var activationCode = ""
    // setupViews formats this into the payday message and then bolds the same text inside it.
    private var paydayAmount = "$1024"

    private var propId = ""

    // Must be called for touch events on the dashboard to reach a listener.
    fun setCallback(callback: HubEventListener) {
        this.callback = callback
    }

    fun getGuestFullName(): String {
        return guestFullName
    }

    fun isGuestCheckedIn(): Boolean {
        return guestCheckedIn
    }


    // On any exception, showWeather prints the stack trace and leaves the label as it was.
    private fun showWeather(weather: WeatherModel) {
        try {
            val todayWeather = requireView().findViewById<TextView>(ViewIds.today_weather)
            todayWeather.visibility = View.VISIBLE

            // Converts Kelvin to Celsius; for example, 300.15 becomes "27.0". With no locale given,
            // the default format locale picks the decimal separator, so some devices show "27,0".
            var temp = String.format("%.1f", weather.temp - 273.15)
            // The weather_today format takes two arguments: the temperature with its unit and the
            // weather description.
            requireView().findViewById<TextView>(ViewIds.today_weather).text =
                String.format(Locale.getDefault(), getString(R.string.weather_today), temp + "°C", weather.desc)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Only devices that createSensorItem accepts are listed, meaning a known type with battery 1
    // to 15. For example, a lock at 10 is listed, while a lock at 50 or a device of an unknown
    // type is skipped.
    private fun showSensorBatteryList(deviceStatusList: ArrayList<DeviceModel>) {
        val batteryList: ArrayList<HubInfo> = arrayListOf()

        deviceStatusList.forEach {
            "sensorStateInit::device::${it.type} ${it.modelName} ${it.batteryStatus}"

            val item = createSensorItem(it)
            if (item != null) {
                "sensorStateInit::hubStateModel::${item.Name} ${item.State}"
                batteryList.add(item)
            }
        }
        // A fresh adapter replaces the old one on every refresh, so the list always reflects the
        // latest device list.
        sensorAdapter = SensorBatteryAdapter()
        sensorAdapter.setItems(batteryList)
        requireView().findViewById<RecyclerView>(ViewIds.sensor_battery_layout).adapter = sensorAdapter
    }

    // The resource string is compiled as a regular expression, so any regex metacharacters in it
    // are interpreted. Each match in tv_consultant becomes a link whose URL the transform filter
    // replaces with the link_consultant string.
    private fun setupConsultantLink() {
        var matchFilter: Linkify.TransformFilter = Linkify.TransformFilter { match, url ->
            getString(R.string.link_consultant)
        }


        var pattern: Pattern = Pattern.compile(requireActivity().getString(R.string.leave_it_up_to_a_premo_consultant_learn_more))
        Linkify.addLinks(
            requireView().findViewById<TextView>(ViewIds.tv_consultant),
            pattern, "", null, matchFilter
        )
        requireView().findViewById<TextView>(ViewIds.tv_consultant)
            .setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.dodgerBlue))
    }

    // The hardware setup prompt is hidden when the hub has a non-empty id and shown otherwise. Any
    // exception is printed and leaves the prompt's visibility unchanged.
    private fun updateHardwareLayout(data: PropertyDashboardModel) {
        try {
            "zhub id : ${data.zHub!!.id}"
            if (data.zHub != null && data.zHub!!.id != "") {
                requireView().findViewById<ConstraintLayout>(ViewIds.start_hardware_layout).visibility = View.GONE
            } else {
                requireView().findViewById<ConstraintLayout>(ViewIds.start_hardware_layout).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "startHardWareLayout Exception : ${e.message}"
        }
    }

    // Each view is appended at the end of the grid, so the order of the calls sets the order of
    // the tiles.
    private fun addAlarmView(view: View) {
        requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).addView(view)
        "addView -> ${requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).childCount}"
    }

    // Returns true at the first climate-sensor device; an empty list gives false.
    private fun hasClimateSensor(deviceStatusList: ArrayList<DeviceModel>): Boolean {
        deviceStatusList.forEach {
            "device status : ${it.type} ${it.statusValue1} ${it.statusValue2} ${it.statusValue3} ${it.statusValue4}"
            if (it.type == DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value) {
                return true
            }
        }

        return false
    }

    // status1 is shown as humidity and status2 as temperature, each only when it differs from its
    // not-supported value. Each label is formatted with the device's name.
    private fun updateSensorStatus(deviceStatusList: ArrayList<DeviceModel>) {
        deviceStatusList.forEach {
            "device status : ${it.type} ${it.statusValue1} ${it.statusValue2} ${it.statusValue3} ${it.statusValue4}"
            val type = it.type
            val name = it.name
            val status1 = it.statusValue1
            val status2 = it.statusValue2

            // only the first climate sensor is shown
            if (type == DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value) {
                if (status1 != SensorStatus.STATUS1_HUMIDITY_NOT_SUPPORT.value) {
                    requireView().findViewById<TextView>(ViewIds.num_humidity).text = "$status1"
                    requireView().findViewById<TextView>(ViewIds.tv_humidity).text =
                        String.format(Locale.getDefault(), getString(R.string.humidity), name)

                    "status1 : $status1"
                }

                if (status2 != SensorStatus.STATUS2_TEMPERATURE_NOT_SUPPORT.value) {
                    requireView().findViewById<TextView>(ViewIds.num_temperature).text = "$status2"
                    requireView().findViewById<TextView>(ViewIds.tv_temperature).text =
                        String.format(Locale.getDefault(), getString(R.string.temperature), name)

                    "status2 : $status2"
                }
                // Leaving here skips every later device, including any other climate sensors.
                return
            }
        }
    }

    // Removes only the first child that equals the view. When the view is not in the grid, nothing
    // happens, so calling this for a tile that is absent is harmless.
    private fun hideAlarmView(view: View) {
        for (i in 0 until requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).childCount) {
            if (view == requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).getChildAt(i)) {
                requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).removeViewAt(i)
                break
            }
        }
        "hideView -> ${requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).childCount}"
    }

    // All five tiles are removed first because adding a view that already has a parent throws
    // IllegalStateException, and repeated refreshes would otherwise add tiles twice. They are then
    // re-added in the order temperature, next guest, humidity, invite. For example, a property
    // with only a climate sensor gets the temperature and humidity tiles.
    private fun updateAlarmLayout(data: PropertyDashboardModel) {
        try {
            hideAlarmView(temperature_layout)
            hideAlarmView(humidity_layout)
            hideAlarmView(until_next_guest_layout)
            hideAlarmView(invite_guest_layout)
            hideAlarmView(grid_dummy)

            // A next guest counts only when the list is non-null and has at least one entry.
            var hasNextGuest = false
            if (data.nextReservedGuest != null && data.nextReservedGuest!!.size > 0) {
                hasNextGuest = true
            }

            var hasClimateSensor = false
            if (data.deviceStatusList != null) {
                hasClimateSensor = hasClimateSensor(data.deviceStatusList!!)
            }

            if (hasClimateSensor) {
                addAlarmView(temperature_layout)
            }

            if (hasNextGuest) {
                addAlarmView(until_next_guest_layout)
            }

            if (hasClimateSensor) {
                addAlarmView(humidity_layout)
            }

            if (hasNextGuest) {
                addAlarmView(invite_guest_layout)
            }

            // When exactly one child ends up in the grid, grid_dummy is added as a second one.
            if (requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).childCount == 1) {
                addAlarmView(grid_dummy)
            }

            // The host is only ever made visible here; setupViews hid it at the start.
            if (requireView().findViewById<GridLayout>(ViewIds.grid_layout_alarm).childCount > 0) {
                requireView().findViewById<ConstraintLayout>(ViewIds.alarm_layout_host).visibility = View.VISIBLE
            }

            // The tile texts are filled after the tiles are placed, and only for tiles that were
            // added.
            if (hasNextGuest) {
                updateNextGuest(data)
            }
            if (hasClimateSensor) {
                updateSensorStatus(data.deviceStatusList!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "alarmLayout Exception : ${e.message}"
        }
    }

    // When alertList is null, this returns early and leaves all three banners as they were.
    private fun updateAlertLayouts(data: PropertyDashboardModel) {
        try {
            if (data.alertList == null) {
                return
            }

            // The list is stored first because every emptiness check and lookup below reads it
            // back from CacheStore.
            CacheStore.setAlertList(data.alertList!!)

            // The smoke banner follows isHubListEmpty and shows the date of
            // getPendingAlertHistory.
            if (CacheStore.isHubListEmpty()) {
                requireView().findViewById<ConstraintLayout>(ViewIds.smoke_alert_layout).visibility = View.GONE
            } else {
                val alert = CacheStore.getPendingAlertHistory()

                // createTime is in seconds and Date takes milliseconds; for example, 1,700,000,000
                // becomes 1,700,000,000,000.
                requireView().findViewById<TextView>(ViewIds.smoke_alert_date).text =
                    SimpleDateFormat(getString(R.string.whole_date_format), Locale.getDefault()).format(
                        Date(alert!!.createTime * 1000)
                    )
                requireView().findViewById<ConstraintLayout>(ViewIds.smoke_alert_layout).visibility = View.VISIBLE
            }

            // The gas-leak banner follows isGuestAlertListEmpty and shows the date of
            // getLastAlertHistory.
            if (CacheStore.isGuestAlertListEmpty()) {
                requireView().findViewById<ConstraintLayout>(ViewIds.gas_leak_alert_layout).visibility = View.GONE
            } else {
                val alert = CacheStore.getLastAlertHistory()

                requireView().findViewById<TextView>(ViewIds.gas_leak_alert_date).text =
                    SimpleDateFormat(getString(R.string.whole_date_format), Locale.getDefault()).format(
                        Date(alert!!.createTime * 1000)
                    )
                requireView().findViewById<ConstraintLayout>(ViewIds.gas_leak_alert_layout).visibility = View.VISIBLE
            }

            // The activity banner follows isAlertListEmpty and shows the date of
            // getFirstAlertHistory.
            if (CacheStore.isAlertListEmpty()) {
                requireView().findViewById<ConstraintLayout>(ViewIds.activity_alert_layout).visibility = View.GONE
            } else {
                val alert = CacheStore.getFirstAlertHistory()

                requireView().findViewById<TextView>(ViewIds.activity_alert_date).text =
                    SimpleDateFormat(getString(R.string.whole_date_format), Locale.getDefault()).format(
                        Date(alert!!.createTime * 1000)
                    )
                requireView().findViewById<ConstraintLayout>(ViewIds.activity_alert_layout).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "alertListLayout Exception : ${e.message}"
        }
    }

    // Visibility depends only on the device list being non-empty, not on how many devices pass the
    // battery filter in showSensorBatteryList.
    private fun updateBatteryLowLayout(data: PropertyDashboardModel) {
        try {
            if (data.deviceStatusList != null && data.deviceStatusList!!.size > 0) {
                showSensorBatteryList(data.deviceStatusList!!)
                requireView().findViewById<ConstraintLayout>(ViewIds.battery_low).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(ViewIds.battery_low).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "batteryLowLayout Exception : ${e.message}"
        }
    }

    // There are three outcomes: no current guest or an empty reservation id hides the profile and
    // clears guestCheckedIn, and otherwise the profile is filled and shown.
    private fun updateCurrentGuestLayout(data: PropertyDashboardModel) {
        try {
            data.currentReservedGuest?.also { guest ->
                if (guest.reservId != "") {
                    // Both format calls also store guestFullName, guestStartDay and guestEndDay as
                    // side effects.
                    requireView().findViewById<TextView>(ViewIds.profile_name).text = formatGuestName(guest)
                    requireView().findViewById<TextView>(ViewIds.profile_date).text = formatGuestDates(guest)
                    guestFirstName = guest.guestFirstName.toString()
                    guestLastName = guest.guestLastName.toString()
                    reservationId = guest.reservId
                    pinCode = guest.pinCode.toString()
                    activationCode = guest.activationCode.toString()

                    // While the image loads, and if loading fails, ic_person is shown, cropped to
                    // a circle.
                    Glide.with(this)
                        .load(getGuestImageUrl(guest))
                        .centerCrop()
                        .circleCrop()
                        .error(R.drawable.ic_person)
                        .placeholder(R.drawable.ic_person)
                        .into(requireView().findViewById<ImageView>(ViewIds.profile_image))

                    requireView().findViewById<ConstraintLayout>(ViewIds.profile_layout).visibility = View.VISIBLE
                    // If property is null, the exception is caught below after the profile has
                    // already been filled and made visible.
                    if (data.property!!.status == 200) {
                        guestCheckedIn = true
                        requireView().findViewById<TextView>(ViewIds.guest_checkin_state).visibility = View.VISIBLE
                    } else {
                        guestCheckedIn = false
                        requireView().findViewById<TextView>(ViewIds.guest_checkin_state).visibility = View.INVISIBLE
                    }
                } else {
                    guestCheckedIn = false
                    requireView().findViewById<ConstraintLayout>(ViewIds.profile_layout).visibility = View.GONE
                }
            } ?: kotlin.run {
                guestCheckedIn = false
                requireView().findViewById<ConstraintLayout>(ViewIds.profile_layout).visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            "currentReservedGuestLayout Exception : ${e.message}"
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        setupConsultantLink()

        // getRealSize reports the full display size, including areas taken by system bars.
        val display = requireActivity().windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        val width = size.x
        // Each tile gets half of what is left after 70dp; for example, 1080 px at density 2.75
        // gives dpToPx(70) = 192, so each tile is (1080 - 192) / 2 = 444 px wide.
        requireView().findViewById<ConstraintLayout>(ViewIds.temperature_layout).layoutParams.width = (width - dpToPx(70)) / 2
        requireView().findViewById<ConstraintLayout>(ViewIds.until_next_guest_layout).layoutParams.width = (width - dpToPx(70)) / 2

        requireView().findViewById<ConstraintLayout>(ViewIds.humidity_layout).layoutParams.width = (width - dpToPx(70)) / 2
        requireView().findViewById<ConstraintLayout>(ViewIds.invite_guest_layout).layoutParams.width = (width - dpToPx(70)) / 2

        // The weather label is given empty arguments and hidden until updateWeather has data.
        requireView().findViewById<TextView>(ViewIds.today_weather).text = String.format(Locale.getDefault(), getString(R.string.weather_today), "", "")
        requireView().findViewById<TextView>(ViewIds.today_weather).visibility = View.GONE

        highlightWordBlue(requireView().findViewById<TextView>(ViewIds.tv_start_hardware), getString(R.string.start_hardware_setup_dodger))
        requireView().findViewById<TextView>(ViewIds.num_temperature).text = temperatureTarget
        requireView().findViewById<TextView>(ViewIds.num_humidity).text = humidityTarget

        setupPaydayLink()
        requireView().findViewById<TextView>(ViewIds.payday_msg).text =
            String.format(Locale.getDefault(), getString(R.string.pay_day_msg), paydayAmount)
        boldWord(requireView().findViewById<TextView>(ViewIds.payday_msg), paydayAmount)

        // Every data-dependent section starts hidden, and the refresh methods decide which ones to
        // show.
        requireView().findViewById<ConstraintLayout>(ViewIds.start_hardware_layout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.smoke_alert_layout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.gas_leak_alert_layout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.activity_alert_layout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.profile_layout).visibility = View.GONE

        if (airBnbUpdate) {
            requireView().findViewById<ConstraintLayout>(ViewIds.airbnb_reservation_update_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.airbnb_reservation_update_layout).visibility = View.GONE
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.alarm_layout_host).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.battery_low).visibility = View.GONE

        requireView().findViewById<ConstraintLayout>(ViewIds.payday_layout).visibility = View.GONE

        // The name is read once at setup, so dialogs opened later show this name even if the
        // current property changes.
        val propertyName = CacheStore.getCurrentProperty(requireContext()).name

        requireView().findViewById<ConstraintLayout>(ViewIds.until_next_guest_layout).setOneClickListener {
            startActivity(Intent(activity, CalendarActivity::class.java))
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.start_hardware_bg).setOneClickListener {
            HardwareTimeActivity.launch(requireContext())
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.invite_guest_layout).setOneClickListener {
            val dialog = UpcomingGuestDialogFragment.create()
            dialog.show(parentFragmentManager, "upcomingGuestDialogFragment")
        }

        // Alert Layout Click Listeners
        requireView().findViewById<ConstraintLayout>(ViewIds.gas_leak_alert_layout).setOneClickListener {
            // This dialog lists CacheStore.getGuestAlertHistories, the same cache that decides
            // whether the gas banner is shown; a "Clear" command hides the banner.
            val dialog = SecurityGasAlertDialogFragment.newInstance("", propertyName)
            dialog.setAlertList(CacheStore.getGuestAlertHistories())
            dialog.show(parentFragmentManager, "securityGasAlertDialogFragment")

            dialog.setContentListener { command: String ->
                if (command == "Clear") {
                    requireView().findViewById<ConstraintLayout>(ViewIds.gas_leak_alert_layout).visibility = View.GONE
                }
            }
        }

        // The activity dialog is filled from getAlertHistory2, and a "Clear" command hides the
        // activity banner.
        requireView().findViewById<ConstraintLayout>(ViewIds.activity_alert_layout).setOneClickListener {
            val dialog = SecurityAlertDialogFragment.newInstance("", propertyName)
            dialog.setAlertList(CacheStore.getAlertHistory2())
            dialog.show(parentFragmentManager, "securityAlertDialogFragment")
            dialog.setClearCallback { command: String ->
                if (command == "Clear") {
                    requireView().findViewById<ConstraintLayout>(ViewIds.activity_alert_layout).visibility = View.GONE
                }
            }
        }

        // The smoke dialog is filled from getSubAlertList, and a "Clear" command hides the smoke
        // banner.
        requireView().findViewById<ConstraintLayout>(ViewIds.smoke_alert_layout).setOneClickListener {
            val dialog = SecuritySmokeAlertDialogFragment.newInstance("", propertyName)
            dialog.setAlertList(CacheStore.getSubAlertList())
            dialog.show(parentFragmentManager, "securitySmokeAlertDialogFragment")
            dialog.setListener { command: String ->
                if (command == "Clear") {
                    requireView().findViewById<ConstraintLayout>(ViewIds.smoke_alert_layout).visibility = View.GONE
                }
            }
        }

        // The towel tile and the restock tile open the same request dialog under the same tag.
        requireView().findViewById<ConstraintLayout>(ViewIds.towel_layout).setOneClickListener {
            val dialog = RequestDialog.create()
            dialog.show(parentFragmentManager, "requestDialogFragment")
        }

        requireView().findViewById<ConstraintLayout>(ViewIds.restock_layout).setOneClickListener {
            val dialog = RequestDialog.create()
            dialog.show(parentFragmentManager, "requestDialogFragment")
        }

        // The dialog gets the guest values stored by the most recent updateCurrentGuestLayout.
        requireView().findViewById<ConstraintLayout>(ViewIds.profile_layout).setOneClickListener {
            val dialog = InviteGuestDialogFragment.newInstance(guestLastName, guestFirstName, pinCode, activationCode, reservationId)
            dialog.show(parentFragmentManager, "calendarDetailDialogFragment")
        }
    }

    // Check-in and check-out are in seconds and are multiplied by 1000 because DateFormat.format
    // accepts a Number as milliseconds. For example, 86,400 becomes 86,400,000, one day after the
    // epoch.
    private fun formatGuestDates(guest: PropertyReservationModel): String {
        val start = guest?.checkIn ?: 0L
        val end = guest?.checkOut ?: 0L

        // The formatted days are kept in fields so that getGuestStayRange can return them later.
        guestStartDay = SimpleDateFormat(getString(R.string.date_format), Locale.getDefault()).format(
            start * 1000
        )
        guestEndDay = SimpleDateFormat(getString(R.string.date_format), Locale.getDefault()).format(
            end * 1000
        )

        return String.format(
            Locale.getDefault(),
            getString(R.string.current_guest_date),
            guestStartDay,
            guestEndDay
        )
    }

    // Returns an empty string when the guest has no image.
    private fun getGuestImageUrl(guest: PropertyReservationModel): String {
        return guest?.guestImage ?: ""
    }

    // Sets guestFullName as a side effect, so getGuestFullName reflects the last guest formatted.
    private fun formatGuestName(guest: PropertyReservationModel): String {
        guestFullName = String.format(
            getString(R.string.guest_name_format),
            guest?.guestFirstName,
            guest?.guestLastName
        )

        return guestFullName
    }

    // Uses the system display density rather than the fragment's context; for example, 70dp at
    // density 3.0 is 210 px, and fractions are cut off by toInt.
    fun dpToPx(dp : Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    // Links the matches of the start_hardware_msg_color pattern in tv_start_hardware_msg. The
    // filter turns every match into an empty URL, so Linkify prepends the scheme prefix and each
    // link points to that prefix alone.
    private fun setupPaydayLink() {
        val emptyUrlFilter: Linkify.TransformFilter = Linkify.TransformFilter { match, url ->
            ""
        }

        val pattern: Pattern = Pattern.compile(getString(R.string.start_hardware_msg_color))
        Linkify.addLinks(requireView().findViewById<TextView>(ViewIds.tv_start_hardware_msg), pattern, "https://vendor.example", null, emptyUrlFilter)
        requireView().findViewById<TextView>(ViewIds.tv_start_hardware_msg)
            .setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.dodgerBlue))
    }

    // Returns an item only when the device type is one of the listed types and batteryStatus is
    // between 1 and 15 inclusive. A battery of 0 or 16 gives null, and so does an unknown type at
    // any battery level.
    private fun createSensorItem(device: DeviceModel): HubInfo? {
        val type = device.type
        var item: HubInfo? = null
        when (type) {
            DeviceType.DOORLOCK_EVSATO_GKDL_5100Z.value, DeviceType.DOORLOCK_EVSATO_GKDL_8000Z.value -> item =
                HubInfo(getString(R.string.premo_lock), getString(R.string.battery_low), R.drawable.ic_battery_tesla)
            DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value -> item = HubInfo(
                getString(R.string.smoke_sensor),
                getString(R.string.battery_low),
                R.drawable.ic_battery_smoke_sensor
            )
            DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value -> item = HubInfo(
                getString(R.string.environment_sensor),
                getString(R.string.battery_low),
                R.drawable.ic_battery_climate_sensor
            )
            DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value -> item =
                HubInfo(getString(R.string.gas_sensor), getString(R.string.battery_low), R.drawable.ic_battery_gas_sensor)
            DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value -> item =
                HubInfo(getString(R.string.motion_sensor), getString(R.string.battery_low), R.drawable.ic_battery_motion_sensor)
            DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value -> item =
                HubInfo(getString(R.string.door_sensor), getString(R.string.battery_low), R.drawable.ic_battery_door_sensor)
        }

        val batteryStatus = device.batteryStatus

        if (batteryStatus in 1..15) {
            return item
        }
        return null
    }

    // lastMinGuest holds the earliest future check-in seen so far, in seconds. Any guest that
    // passes the test rewrites the date and time labels, even if that guest's check-in is past.
    // The last guest to pass the test therefore decides the display. For example, check-ins at a
    // future 2000 and then a future 1500 leave 1500 shown.
    private fun updateNextGuest(data: PropertyDashboardModel) {
        var lastMinGuest = 0L
        for (guest in data.nextReservedGuest!!) {
            if (0L == lastMinGuest || guest.checkIn < lastMinGuest) {
                // lastMinGuest is kept only for check-ins that are not yet past; currentTimeMillis
                // is divided by 1000 to compare in seconds.
                if (guest.checkIn >= System.currentTimeMillis() / 1000) {
                    lastMinGuest = guest.checkIn
                }

                var ssdf = SimpleDateFormat.getDateTimeInstance().format(guest.checkIn * 1000)
                var date = SimpleDateFormat(getString(R.string.checkIn_display_date_format), Locale.getDefault()).format(
                    guest.checkIn * 1000
                )
                var time = SimpleDateFormat(getString(R.string.checkIn_display_time_format), Locale.getDefault()).format(
                    guest.checkIn * 1000
                )

                requireView().findViewById<TextView>(ViewIds.next_guest_date).text = date
                requireView().findViewById<TextView>(ViewIds.next_guest_time).text = time
            }
            "nextGuest::${guest.checkIn * 1000} ${1000 * lastMinGuest}"
        }
    }

    // This method has no try block, so an exception here propagates out of refreshDashboard before
    // the later updates run.
    private fun updateNoGuestLayout(data: PropertyDashboardModel) {
        // The no-guest panel shows only when the hub has a non-empty id, the current guest's
        // activation code is null and there are no next guests.
        if (data.zHub != null && data.zHub!!.id != "" &&
            data.currentReservedGuest!!.activationCode == null &&
            data.nextReservedGuest!!.size == 0
        ) {
            requireView().findViewById<ConstraintLayout>(ViewIds.no_guest_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.no_guest_layout).visibility = View.GONE
        }
    }

    // The payday panel is always hidden, whatever the data holds.
    private fun updatePaydayLayout(data: PropertyDashboardModel) {
        try {
            requireView().findViewById<ConstraintLayout>(ViewIds.payday_layout).visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
            "paydayLayout Exception : ${e.message}"
        }
    }

    // Runs before the view exists, so it only copies the arguments into fields; setupViews reads
    // airBnbUpdate later.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.also { args ->
            propId = "${args.getString("propId")}"
            airBnbUpdate = args.getBoolean("airBnbUpdate")
        }
    }

    // refreshDashboard reverses this swap, showing the scroll view again and hiding the expired
    // panel.
    fun showSubscriptionExpired() {
        requireView().findViewById<ConstraintLayout>(ViewIds.subscription_expired_layout).visibility = View.VISIBLE
        requireView().findViewById<ScrollView>(ViewIds.dashboard_scroll).visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)

        // Returning true consumes any touch that reaches the root view, after FRAGMENT_TOUCH is
        // forwarded with a null payload.
        view.setOnTouchListener { v, event ->
            callback?.onEvent(HubEventFlag.FRAGMENT_TOUCH, null)

            true
        }

        return view
    }

    override fun onStart() {
        super.onStart()
    }

    // setupViews runs here rather than in onCreateView because it looks views up through
    // requireView, which needs the view that onCreateView returns.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    // Built from the fields set by formatGuestDates.
    fun getGuestStayRange(): String {
        return String.format("%s - %s", guestStartDay, guestEndDay)
    }

    // If no weather is cached, the label is hidden rather than left showing old text.
    fun updateWeather() {
        val weather = CacheStore.loadWeatherInfo()

        if (weather == null) {
            requireView().findViewById<TextView>(ViewIds.today_weather).visibility = View.GONE
            return
        }

        showWeather(weather)
    }

    // Reads the nullable view instead of using requireView, so this is a no-op when called before
    // the view exists or after it is gone.
    fun showAirbnbUpdate(update: Boolean) {
        if (view?.findViewById<ConstraintLayout>(ViewIds.airbnb_reservation_update_layout) == null) {
            return
        }

        if (update) {
            requireView().findViewById<ConstraintLayout>(ViewIds.airbnb_reservation_update_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(ViewIds.airbnb_reservation_update_layout).visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    // Updates only the guest profile and the alarm tiles; banners, battery, hardware and no-guest
    // panels keep their last state.
    fun loadData() {
        val dashboardData = CacheStore.buildDashboard(CacheStore.getCurrentProperty(requireContext()).id)

        updateCurrentGuestLayout(dashboardData)
        updateAlarmLayout(dashboardData)
    }

    // Brings back the scroll view, then rebuilds the model once and passes the same snapshot to
    // every update method.
    fun refreshDashboard() {
        requireView().findViewById<ConstraintLayout>(ViewIds.subscription_expired_layout).visibility = View.GONE
        requireView().findViewById<ScrollView>(ViewIds.dashboard_scroll).visibility = View.VISIBLE

        val dashboardData = CacheStore.buildDashboard(CacheStore.getCurrentProperty(requireContext()).id)

        updateNoGuestLayout(dashboardData)
        updateHardwareLayout(dashboardData)
        updateAlertLayouts(dashboardData)
        updateCurrentGuestLayout(dashboardData)
        updateBatteryLowLayout(dashboardData)
        updateAlarmLayout(dashboardData)
        updatePaydayLayout(dashboardData)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
