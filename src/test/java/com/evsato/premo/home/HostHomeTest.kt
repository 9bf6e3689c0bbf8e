/*
 * Exercises the host home (MainActivity) and the screens and dialogs its tiles open, under
 * Robolectric against BackendStandIn. setUp signs the host in and stores one property of theirs.
 * As after sign-in, it also fetches the host's properties into PropertyViewModel and makes that
 * property current in CacheStore. Each test seeds the backend store with what it needs, then opens
 * the home through home(), which returns only once the dashboard has arrived, and taps tiles.
 * Dialogs are found by fragment tag through shownDialog and dialog, and calendar days by walking
 * the view tree for CalendarDay tags.
 */
package com.evsato.premo.home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RegisteredDeviceFragment
import app.data.type.DeviceType
import app.data.type.EventType
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.evsato.premo.manage.schedule.CalendarActivity
import com.google.firebase.auth.FirebaseAuth
import com.ptrstovka.calendarview2.CalendarDay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The host's home screen: its dashboard tiles and what they open. */
@RunWith(RobolectricTestRunner::class)
class HostHomeTest {

    private lateinit var backend: BackendStandIn
    private lateinit var propId: String
    /**
     * Read through a getter, so each use gets the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Epoch seconds. JUnit builds a new instance for each test, so each test gets its own now.
     */
    private val now = System.currentTimeMillis() / 1000

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        FirebaseAuth.getInstance().signInWithEmailAndPassword("host@example.com", "secret1")
        // Reflection clears CacheStore's static dbHelper, so no helper left by an earlier test's
        // application is carried into initialize below.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The new id is returned from the synchronized block, so the property is written and
        // propId set under one hold of the store's lock.
        propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0,
                "addr2" to "1 Shore road", "zipCode" to "12345")
            id
        }
        // As after sign-in: the host's properties are in the cache and one of them is current.
        val before = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== before }
        // Makes the new property current, as the home reads its dashboard for the current
        // property.
        CacheStore.setCurrentProperty(propId, app)
    }

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each round moves the main looper 100 ms and sleeps 10 ms of real time, for at most
            // 10 seconds before check throws.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** The home screen, once its dashboard has come from the backend. */
    private fun home(): Activity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The dashboard answer arrives on PropertyViewModel. The idle after it runs the observers
        // that fill the tiles.
        idleUntil { PropertyViewModel.dashboardResult.value != null }
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /** Taps [v] once the app's one-second double-click guard has passed. */
    private fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // Nothing is idled after the click, so callers wait for its effects themselves.
        v.performClick()
    }

    /**
     * Null both while no fragment has the tag and once its dialog is dismissed, so it serves to
     * wait for a dialog and to check that it closed.
     */
    private fun shownDialog(screen: Activity, tag: String): DialogFragment? =
        ((screen as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.dialog?.isShowing == true }

    private fun dialog(screen: Activity, tag: String): View {
        idleUntil { shownDialog(screen, tag) != null }
        // The dialog's decor view, so findViewById searches the dialog's own views and not the
        // activity's.
        return shownDialog(screen, tag)!!.dialog!!.window!!.decorView
    }

    /** Every fragment of [fm], with the fragments each of them holds. */
    private fun fragments(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /**
     * Collects, in child order, the views tagged with a CalendarDay. A tagged view is taken whole
     * and not searched further, and an untagged view that is not a group gives nothing.
     */
    private fun cells(v: View): List<View> = when {
        v.tag is CalendarDay -> listOf(v)
        v is ViewGroup -> (0 until v.childCount).flatMap { cells(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun calendarShowsTheNextStayAndItsDayOpensTheGuestDetail() {
        // The stay starts 60 seconds from now and ends two days later.
        val checkIn = now + 60
        val checkOut = checkIn + 2 * 86400
        backend.addReservation(propId, checkIn, checkOut, "Ben", "Kim")
        val home = home()
        // the next-guest tile opens the calendar
        tap(home.findViewById(R.id.until_next_guest_layout))
        // The calendar start is read from the application's shadow. The started intent is checked
        // to target CalendarActivity, then opened.
        val calendar = AppRun.open(shadowOf(app).nextStartedActivity.also {
            assertEquals(CalendarActivity::class.java.name, it.component!!.className)
        })
        val days = cells(calendar.findViewById(R.id.calendar_view))
        // The check-in day as a CalendarDay, which matches the tag of that day's cell.
        val stayDay = CalendarDay.from(Calendar.getInstance().apply { timeInMillis = checkIn * 1000 })

        // a day without a stay opens nothing
        val freeDay = days.first { (it.tag as CalendarDay).let { d -> d.isBefore(stayDay) || d.isAfter(CalendarDay.from(Calendar.getInstance().apply { timeInMillis = checkOut * 1000 })) } }
        // The first cell before check-in day or after check-out day, so it lies outside the stay.
        tap(freeDay)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shownDialog(calendar, "calendarDetailDialogFragment"))

        // Tapping the check-in day's cell opens the stay's detail.
        tap(days.first { it.tag == stayDay })
        val detail = dialog(calendar, "calendarDetailDialogFragment")
        // The guest's first and last names, through guest_name_format.
        assertEquals(app.getString(R.string.guest_name_format, "Ben", "Kim"), detail.findViewById<TextView>(R.id.profile_name).text.toString())
        val format = SimpleDateFormat(app.getString(R.string.date_format), Locale.getDefault())
        // The visiting time shows both ends of the stay, each formatted with the app's date_format
        // in the default locale.
        assertEquals(
            app.getString(R.string.dialog_calendar_detail_visiting_time, format.format(Date(checkIn * 1000)), format.format(Date(checkOut * 1000))),
            detail.findViewById<TextView>(R.id.profile_date).text.toString()
        )
        // Close dismisses the detail dialog.
        tap(detail.findViewById(R.id.tv_close))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shownDialog(calendar, "calendarDetailDialogFragment"))
    }

    @Test
    fun towelAndRestockRequestsOpenADialogThatOnlyCloses() {
        val home = home()
        val before = backend.requests.size
        // Each tile with the button that ends its dialog: btn_confirm for towels and tv_close for
        // restock. Both share the tag requestDialogFragment.
        for ((tile, button) in listOf(R.id.towel_layout to R.id.btn_confirm, R.id.restock_layout to R.id.tv_close)) {
            tap(home.findViewById(tile))
            tap(dialog(home, "requestDialogFragment").findViewById(button))
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(shownDialog(home, "requestDialogFragment"))
        }
        // nothing is sent: the code has no request to send
        assertEquals(before, backend.requests.size)
    }

    @Test
    fun gasAndSmokeAlertsReportedBySensorsAreListedAndClearedFromTheDashboard() {
        // a gas, a smoke and a motion sensor of the property report what they detect
        for ((model, type) in listOf(7000 to EventType.GAS_DETECTED_EMERGENCY, 4000 to EventType.SMOKE_DETECTED_EMERGENCY,
                5000 to EventType.PIR_SENSOR_DETECTED_SECURITY)) {
            // Each sensor gets a new device entry, linked to the property through deviceProperty
            // and written under the store's lock.
            val devId = synchronized(backend.store) {
                backend.store.newId("dev-").also {
                    backend.store.devices[it] = jsonOf("id" to it, "name" to type.name, "type" to model)
                    backend.store.deviceProperty[it] = propId
                }
            }
            // Reports the event type paired with this device, as the alert the dashboard should
            // list.
            backend.reportEvent(devId, type.value, alertTitle = type.name)
        }
        val home = home()
        for ((tile, tag) in listOf(R.id.gas_leak_alert_layout to "securityGasAlertDialogFragment", R.id.smoke_alert_layout to "securitySmokeAlertDialogFragment")) {
            val tileView = home.findViewById<View>(tile)
            // A reported gas or smoke alert shows its tile on the dashboard.
            assertEquals(View.VISIBLE, tileView.visibility)
            tap(tileView)
            val list = dialog(home, tag)
            val items = list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
            // The gas list holds only the gas alert and the smoke list only the smoke alert, even
            // though the motion alert was reported as well.
            assertEquals(1, items.itemCount)
            tap(list.findViewById(R.id.btn_clear))
            // Clearing hides the tile once the backend has answered.
            idleUntil { tileView.visibility == View.GONE }
            // the list is left with its own kind of alert, now cleared, though the other kind is still cached
            assertEquals(0, items.itemCount)
        }
        // only the activity alert is left on the backend
        assertEquals(listOf(EventType.PIR_SENSOR_DETECTED_SECURITY.value), backend.store.alerts.map { it.get("alertType").asInt })
    }

    @Test
    fun lowBatteryRowsNameTheClimateAndTheSmokeSensor() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        synchronized(backend.store) {
            val s = backend.store
            // A hub on the property with a subscription, under which the two sensors are
            // registered.
            val hubId = s.newId("zhub-")
            s.hubs[hubId] = jsonOf("id" to hubId, "status" to 1, "modelName" to "Z-Hub", "serialNo" to "SN1", "name" to "Hall hub",
                "userId" to uid, "propId" to propId, "productImageUrl" to "", "subsId" to backend.grantSubscription(uid))
            // Each battery-powered sensor type with its battery level: 9 for the climate sensor
            // and 7 for the smoke sensor.
            for ((type, battery) in listOf(DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value to 9, DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value to 7)) {
                val id = s.newId("dev-")
                s.devices[id] = jsonOf("id" to id, "modelName" to "", "name" to "Sensor $type", "type" to type, "userId" to uid, "zHubId" to hubId,
                    "note" to "", "multiLinkType" to 0, "statusValue1" to 0, "statusValue2" to 0, "statusValue3" to 0, "statusValue4" to 0,
                    "supportMasterPin" to false, "tamperStatus" to 0, "batteryStatus" to battery, "productImageUrl" to "")
                s.deviceProperty[id] = propId
            }
        }
        // The low-battery rows on the dashboard.
        val rows = home().findViewById<RecyclerView>(R.id.sensor_battery_layout)
        // the climate sensor at 9 %, then the smoke sensor at 7 %
        assertEquals(
            listOf(app.getString(R.string.environment_sensor), app.getString(R.string.smoke_sensor)),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.sensor_title).text.toString() }
        )
    }

    @Test
    fun aManageCardLeavesNoProgressOverTheHomeOnceTheHostIsBack() {
        // The controller is kept, so the home can later be paused, stopped and restarted.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { PropertyViewModel.dashboardResult.value != null }
        val home = screen.get()
        tap(home.findViewById(R.id.navigation_manage_layout))
        tap(home.findViewById(R.id.calendar_bg))
        // The latest dialog shown is the progress shown while the calendar opens.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress.isShowing)
        assertEquals(CalendarActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the calendar covers the home for a while, then the host comes back
        screen.pause().stop()
        // Two seconds pass with the home stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Restarting and resuming the home is what must take the progress away.
        screen.restart().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(progress.isShowing)
    }

    @Test
    fun theDevicesTabOpenedAgainKeepsOnlyTheListItShows() {
        val home = home()
        // Devices, then the dashboard, then devices again, so the devices list is opened twice.
        for (tab in listOf(R.id.navigation_device_layout, R.id.navigation_dashboard_layout, R.id.navigation_device_layout)) {
            tap(home.findViewById(tab))
        }
        // Waits until the registered-device list is on screen.
        idleUntil { home.findViewById<View>(R.id.list_registered_device) != null }
        // the list of the tab left before went with it: one registered-devices list is left, the one on screen
        val lists = fragments((home as FragmentActivity).supportFragmentManager).filterIsInstance<RegisteredDeviceFragment>()
        // Exactly one RegisteredDeviceFragment exists across all nested fragment managers, and it
        // is the one shown.
        assertEquals(1, lists.size)
        assertTrue(lists.single().requireView().isShown)
    }
}
