/*
 * Shows the guest's current stay and the property's weather from the local cache. onViewCreated
 * fills both once the view exists; loadDashboard and loadWeather can be called again later to
 * refresh, but only while the view exists, since both go through requireView. Touches on the root
 * are reported to the listener given by setCallback.
 */
package app.guest.property

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.BaseFragment
import app.database.CacheStore
import app.guest.property.event.EventFlag
import app.guest.property.event.EventFlagListener
import com.evsato.premo.R
import com.evsato.premo.R.id as ViewIds
import java.util.Locale

/**
 * The guest's home tab: the current stay read from the cached dashboard, and the weather at the
 * property once GuestMainActivity has stored it.
 */
class GuestDashboardFragment : BaseFragment() {
    /**
     * Null until setCallback is called; touches are then not reported.
     */
    private var listener: EventFlagListener? = null

    companion object {
        /**
         * Without arguments, the guest name shows empty.
         */
        fun newInstance() = GuestDashboardFragment()

        fun newInstance(guestName: String, reservationId: String) = GuestDashboardFragment().apply {
            arguments = Bundle().apply {
                putString("guestName", guestName)
                putString("reservationId", reservationId)
            }
        }
    }

    fun setCallback(callback: EventFlagListener) {
        listener = callback
    }

    /**
     * True only while the fragment is added and its view exists, which is when both load methods
     * can run.
     */
    fun isAttached(): Boolean = isAdded && view != null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_guest_dashboard, container, false)
        // Returning true takes every touch that reaches the root and that no child consumed; each
        // one is also passed on as FRAGMENT_TOUCH.
        view.setOnTouchListener { _, _ ->
            true.also {
                listener?.onFlagEvent(EventFlag.FRAGMENT_TOUCH, null)
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDashboard()
        loadWeather()
    }

    fun loadDashboard() {
        // the current stay: the one chosen last from the property list, or the one the app was started with
        val dashboard = CacheStore.loadDashboard(CacheStore.getCurrentReservation(requireContext()).reservId ?: "")
        requireView().findViewById<TextView>(ViewIds.tv_guest_name).text = arguments?.getString("guestName") ?: ""
        requireView().findViewById<TextView>(ViewIds.tv_checkout_days).text = dashboard.getCheckOutUntilDay()
        // the hours beyond the whole days: 71 hours left reads "2 days 23 hours"
        requireView().findViewById<TextView>(ViewIds.tv_checkout_hours).text =
            (dashboard.getCheckOutUntilHours().toLong() - dashboard.getCheckOutUntilDay().toLong() * 24).toString()
        // A missing list counts as zero alerts, and likewise zero devices on the next line.
        requireView().findViewById<TextView>(ViewIds.tv_alert_count).text = (dashboard.alertList?.size ?: 0).toString()
        requireView().findViewById<TextView>(ViewIds.tv_device_count).text = (dashboard.deviceStatusList?.size ?: 0).toString()
    }

    fun loadWeather() {
        val weather = CacheStore.loadWeatherInfo()
        val todayWeather = requireView().findViewById<TextView>(ViewIds.today_weather)
        // With nothing stored, the weather line is hidden; a later call with stored weather shows
        // it again.
        if (weather == null) {
            todayWeather.visibility = View.GONE
            return
        }
        todayWeather.visibility = View.VISIBLE
        // The stored temperature is in kelvin: 293.15 becomes "20.0".
        val temp = String.format("%.1f", weather.temp - 273.15)
        todayWeather.text = String.format(Locale.getDefault(), getString(R.string.weather_today), temp + "°C", weather.desc)
    }
}
