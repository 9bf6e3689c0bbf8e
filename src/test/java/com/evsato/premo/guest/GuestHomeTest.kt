/*
 * Robolectric tests of GuestMainActivity against a BackendStandIn. setUp builds the state the
 * welcome screens leave: a host, two properties, a lock, alerts, a place for tips, and two
 * reservations whose activation codes the signed-in guest redeems. The view-model calls are made
 * in the welcome flow's order. Each is awaited by first setting its LiveData to null and then
 * waiting for a non-null value. The Sea house stay is stored in CacheStore before the activity is
 * built, so the dashboard opens on it. Tests wait on the alert count to know the dashboard loaded,
 * tap with a pause that clears the one-second tap guard, and compare screen text with the store.
 * KnownAddresses replaces Geocoder in the tests that enable it.
 */
package com.evsato.premo.guest

import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.guest.property.GuestPropertyDetailFragment
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.BaseApplication
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.evsato.premo.fcm.MyFcmService
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.guest.welcome.WelcomeGuestActivity
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserGuestBodyModel
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.util.Locale
import java.util.concurrent.TimeUnit

/** The guest home (GuestMainActivity) of a stay the guest has activated, as the welcome screens leave it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GuestHomeTest {

    /**
     * All lateinit fields are set in setUp and read by the tests and tearDown.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var propId: String
    private lateinit var otherPropId: String
    private lateinit var pinCode: String
    private lateinit var reservId: String
    private lateinit var lockId: String
    private lateinit var home: GuestMainActivity
    /**
     * The controller is kept so tearDown can take the activity through pause, stop and destroy.
     */
    private lateinit var screen: org.robolectric.android.controller.ActivityController<GuestMainActivity>

    @Before
    fun setUp() {
        AppRun.answerOnTheMainThread()
        backend = BackendStandIn().start()
        val context = RuntimeEnvironment.getApplication()
        // Clears the static dbHelper before initialize, as in the device tests, so no helper from
        // an earlier test stays in the field.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(context)
        // Seconds since the epoch, the unit used below for createTime and for the reservation
        // bounds.
        val now = System.currentTimeMillis() / 1000
        // Every weekday gets the same hours, so the tips test expects the same text on whichever
        // day it runs.
        val cafe = backend.addPlace("Harbour cafe", 37.501, 127.001, "cafe", "1 Harbour Road",
            listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday").map { "$it: 9:00 AM - 6:00 PM" })
        synchronized(backend.store) {
            propId = backend.store.newId("prop-")
            otherPropId = backend.store.newId("prop-")
            backend.store.users["host-1"] = jsonOf("id" to "host-1", "name" to "Ben", "imageUrl" to "")
            // gpsCoordinate uses the "lat lon" form that KnownAddresses keys on. The rule values 0
            // and 1 are what the house-rules test reads as not allowed and allowed, and the single
            // locationInfoList entry is the cafe added above.
            backend.store.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to "host-1", "secureMode" to 0,
                "gpsCoordinate" to "37.5 127.0", "imageUrl" to "", "wifiSsid" to "SeaNet", "wifiPassword" to "waves123",
                "ruleAllowSmoking" to 0, "ruleAllowParty" to 1, "ruleGarbage" to "Bins by the gate", "ruleCheckOutArrange" to "Strip the beds",
                "locationInfoList" to listOf(jsonOf("googlePlaceId" to cafe, "name" to "Cafe", "otherInfo" to "Best coffee near the beach")))
            // secureMode 1 on this property is what turns the switch on when the stay is chosen.
            backend.store.properties[otherPropId] = jsonOf("id" to otherPropId, "name" to "Hill cabin", "userId" to "host-1",
                "secureMode" to 1, "gpsCoordinate" to "35.1 129.0", "imageUrl" to "")
            // the host's door lock at the Sea house
            lockId = backend.store.newId("dev-")
            backend.store.devices[lockId] = jsonOf("id" to lockId, "modelName" to "GKDL-8000Z", "name" to "Front door", "type" to 2001,
                "userId" to "host-1", "zHubId" to "zhub-1", "supportMasterPin" to true, "batteryStatus" to 80)
            // Ties the lock to the Sea house, so PIN commands from that stay are filed under
            // lockId.
            backend.store.deviceProperty[lockId] = propId
            // Two alerts for the Sea house and one for the Hill cabin give the counts 2 and 1 that
            // the tests wait on.
            for (seq in 1L..2L) backend.store.alerts.add(jsonOf(
                "propId" to propId, "seq" to seq, "alertType" to 3, "alertTitle" to "Door opened",
                "alertMessage" to "Front door", "createTime" to now
            ))
            backend.store.alerts.add(jsonOf("propId" to otherPropId, "seq" to 3L, "alertType" to 3, "alertTitle" to "Door opened",
                "alertMessage" to "Back door", "createTime" to now))
        }
        // The stay runs from one day ago to three days ahead, which the countdown test reads as 3
        // days; the other stay lasts five days.
        val stay = backend.addReservation(propId, now - 86400, now + 3 * 86400)
        pinCode = stay.get("pinCode").asString
        val otherCode = backend.addReservation(otherPropId, now - 86400, now + 5 * 86400).get("activationCode").asString
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("guest@example.com", "secret1")
        val uid = auth.currentUser!!.uid
        // the requests the welcome screens make, and the stay they choose
        UserViewModel.createUserResult.value = null
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        await(UserViewModel.createUserResult)
        // Both codes are redeemed, so the property list offers both stays.
        for (code in listOf(stay.get("activationCode").asString, otherCode)) {
            UserViewModel.createGuestResult.value = null
            UserViewModel.createGuest(UserGuestBodyModel().apply { userId = uid; activationCode = code })
            await(UserViewModel.createGuestResult)
        }
        reservId = stay.get("reservId").asString
        UserViewModel.guestReservationResult.value = null
        UserViewModel.getGuestReservation(uid)
        await(UserViewModel.guestReservationResult)
        // Stores the Sea house reservation as the current stay before the screen opens.
        CacheStore.storeReservation(reservId, context)

        val intent = Intent(context, GuestMainActivity::class.java).putExtra("userId", uid).putExtra("reservId", reservId)
        // setup takes the activity through create, start and resume, so it is showing before any
        // test runs.
        screen = Robolectric.buildActivity(GuestMainActivity::class.java, intent).setup()
        home = screen.get()
    }

    @After
    fun tearDown() {
        // the view models outlive the screen: closing it drops its observers
        screen.pause().stop().destroy()
        backend.stop()
        stopKoin()
    }

    /**
     * Relies on the caller having set the LiveData to null first; otherwise a value left from
     * before would end the wait at once.
     */
    private fun <T> await(live: LiveData<T>) = idleUntil { live.value != null }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // The failure message lists the requests sent so far, to show where the flow stopped.
            check(System.currentTimeMillis() < end) { "nothing changed: ${backend.requests}" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * Returns null when the view is not in the current layout, and null never equals the strings
     * the waits compare with.
     */
    private fun text(id: Int): String? = home.findViewById<TextView>(id)?.text?.toString()

    /** A tap, a while after the last one (the screens ignore taps within a second of another). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)
        view.performClick()
        // Runs only the work that is due now and does not advance the clock further.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The rows of a list as laid out on screen. */
    private fun rows(id: Int): List<View> {
        val list = home.findViewById<RecyclerView>(id)
        // Measured with AT_MOST height, so the list takes its content's height up to 4000 px.
        // Every adapter position then needs a bound view holder, which holds while all rows fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Opens the property list from the stay's name and picks a stay. */
    private fun chooseStay(name: String) {
        tap(home.findViewById(R.id.tv_group_select))
        // Picks the row by property name; first throws if no row carries that name.
        tap(rows(R.id.list_property).first { it.findViewById<TextView>(R.id.tv_property_name)?.text?.toString() == name })
    }

    @Test
    fun dashboardShowsTheStayFromTheBackendThroughTheCache() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        // The same two alerts are also in the cached dashboard for the reservation.
        assertEquals(2, CacheStore.loadDashboard(reservId).alertList!!.size)
    }

    @Test
    fun countdownShowsTheDaysLeftAndTheHoursBeyondThem() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        // check-out is three days away (2 days 23 hours when an hour turns while the screen opens)
        assertTrue(text(R.id.tv_checkout_days) to text(R.id.tv_checkout_hours) in setOf("3" to "0", "2" to "23"))
    }

    @Test
    fun secureModeTurnsOnThroughTheDialogAndOffAtTheBackend() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        // The two-second idles clear the tap guard; the switch is clicked directly rather than
        // through tap.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // Turning secure mode on shows a confirmation dialog, and only confirming sends the
        // request; the store then holds 1 for the reservation.
        home.findViewById<Switch>(R.id.switch_access).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val dialog = home.supportFragmentManager.findFragmentByTag("securityModeDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.toast_security_mode_on, "Sea house") }
        assertEquals(1, backend.store.reservationSecureMode[reservId])

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        // Turning it off sends the request without a dialog, and the store holds 0.
        home.findViewById<Switch>(R.id.switch_access).performClick()
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.toast_security_mode_off) }
        assertEquals(0, backend.store.reservationSecureMode[reservId])
    }

    @Test
    fun pushDeliveredToTheServiceShowsItsMessageAndReloadsTheDashboard() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        // The alert is added before the push, so the dashboard reload the push triggers finds
        // three alerts.
        synchronized(backend.store) {
            backend.store.alerts.add(jsonOf("propId" to propId, "seq" to 9L, "alertType" to 5, "alertTitle" to "Smoke",
                "alertMessage" to "Kitchen", "createTime" to System.currentTimeMillis() / 1000))
        }
        push("1001", "Smoke in the kitchen")
        idleUntil { text(R.id.tv_info_toast_msg) == "Smoke in the kitchen" }
        idleUntil { text(R.id.tv_alert_count) == "3" }
    }

    @Test
    fun pushWithoutTextShowsTheGeneralAlertMessage() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        // An empty body is shown as the general alert message, not as an empty toast.
        push("1000", "")
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.alert_message) }
    }

    @Test
    fun pushWithATitleButNoBodyShowsTheGeneralAlertMessage() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        // the notification part has a title only
        val push = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("pushType", "1000")
            .putExtra("gcm.notification.title", "Door opened")
        // The service is created and its start command is given the messaging-event intent, which
        // delivers the extras as a received message.
        Robolectric.buildService(MyFcmService::class.java, push).create().startCommand(0, 1)
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.alert_message) }
    }

    private fun push(type: String, body: String) {
        val push = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("pushType", type)
            .putExtra("gcm.notification.body", body)
        Robolectric.buildService(MyFcmService::class.java, push).create().startCommand(0, 1)
    }

    @Test
    fun weatherAtThePropertyShowsOnTheDashboard() {
        // the weather service answers for 37.5, 127.0: 284.4 K and scattered clouds
        idleUntil { text(R.id.today_weather) == home.getString(R.string.weather_today, "11.3°C", "scattered clouds") }
        // The weather view is also made visible, not only filled.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.today_weather).visibility)
    }

    @Test
    fun anotherStayIsChosenFromThePropertyList() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        chooseStay("Hill cabin")
        // The Hill cabin has one alert, and the header then shows its name.
        idleUntil { text(R.id.tv_alert_count) == "1" }
        assertEquals("Hill cabin", text(R.id.tv_group_select))
        // the weather of the other property: 35.1, 129.0 is 285.6 K
        idleUntil { text(R.id.today_weather) == home.getString(R.string.weather_today, "12.4°C", "overcast clouds") }
    }

    @Test
    fun checkInRowOfThePropertyListOpensTheWelcome() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.tv_group_select))
        // The last row's check-in area starts the welcome screen and closes the property list.
        tap(rows(R.id.list_property).last().findViewById(R.id.layout_check_in))
        assertEquals(WelcomeGuestActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_list_property).visibility)
    }

    @Test
    fun secureModeStaysOffWhenTheBackendFails() {
        // Waiting for the weather as well means no weather request is still pending that could
        // take the failure meant for secure mode.
        idleUntil { text(R.id.tv_alert_count) == "2" && text(R.id.today_weather) != "" }
        tap(home.findViewById(R.id.switch_access))
        val dialog = home.supportFragmentManager.findFragmentByTag("securityModeDialogFragment") as DialogFragment
        // Set after the dialog opened, so the confirm request is the one that fails.
        backend.failNextRequest(500)
        tap(dialog.dialog!!.findViewById(R.id.btn_confirm))
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.toast_failed_to_set_security_mode) }
        assertEquals(false, home.findViewById<Switch>(R.id.switch_access).isChecked)
        // No value was recorded at all, rather than 0.
        assertNull(backend.store.reservationSecureMode[reservId])
    }

    @Test
    fun choosingAStayShowsItsSecureModeAndSendsNothing() {
        val switch = home.findViewById<Switch>(R.id.switch_access)
        idleUntil { text(R.id.tv_alert_count) == "2" }
        chooseStay("Hill cabin")
        idleUntil { text(R.id.tv_alert_count) == "1" }
        // The switch follows the chosen stay's secureMode without opening the dialog. No request
        // ending in /secure-mode is sent in either direction.
        assertTrue(switch.isChecked)
        assertNull(home.supportFragmentManager.findFragmentByTag("securityModeDialogFragment"))
        chooseStay("Sea house")
        idleUntil { text(R.id.tv_alert_count) == "2" }
        assertFalse(switch.isChecked)
        assertEquals(emptyList<String>(), backend.requests.filter { it.endsWith("/secure-mode") })
        // the guest's next tap still acts: turning the mode on asks first
        tap(switch)
        assertNotNull(home.supportFragmentManager.findFragmentByTag("securityModeDialogFragment"))
    }

    @Test
    @Config(shadows = [KnownAddresses::class])
    fun propertyTabShowsAddressWifiPinHouseRulesAndThePinDialog() {
        // The key is built from each Double's toString, so 37.5 and 127.0 give "37.5 127.0". The
        // map is static, so each test that enables the shadow sets or clears it first.
        KnownAddresses.addresses["37.5 127.0"] = "12 Sea Road, Busan"
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.navigation_property_info_layout))
        idleUntil { text(R.id.tv_wifi_name) == "SeaNet" }
        assertEquals("waves123", text(R.id.tv_wifi_password))
        assertEquals(pinCode, text(R.id.tv_doorlock_pin))
        assertEquals("12 Sea Road, Busan", text(R.id.tv_address))
        // The detail fragment sits one level down, inside a fragment of the activity.
        val detail = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is GuestPropertyDetailFragment }
        var map: GoogleMap? = null
        (detail.childFragmentManager.findFragmentById(R.id.address_map) as SupportMapFragment).getMapAsync { map = it }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(LatLng(37.5, 127.0), map!!.cameraPosition.target)

        tap(home.findViewById(R.id.btn_tab_house_rules))
        assertEquals("Bins by the gate", text(R.id.tv_garbage))
        assertEquals("Strip the beds", text(R.id.tv_checkout))
        // The property has no area value in the store, so a dash is shown.
        assertEquals("-", text(R.id.tv_area))
        assertEquals(home.getString(R.string.house_rules_smoking_msg_not_allow), text(R.id.tv_smoking_msg))
        assertEquals(home.getString(R.string.house_rules_parties_msg_allow), text(R.id.tv_party_msg))

        tap(home.findViewById(R.id.btn_tab_property_info))
        tap(home.findViewById(R.id.tv_edit_doorlock_pin))
        val pinDialog = detail.childFragmentManager.findFragmentByTag("setNewMasterPinCodeDialogFragment") as DialogFragment
        tap(pinDialog.dialog!!.findViewById(R.id.tv_cancel))
        // Cancel removes the PIN dialog fragment and sends nothing.
        assertNull(detail.childFragmentManager.findFragmentByTag("setNewMasterPinCodeDialogFragment"))
    }

    @Test
    @Config(shadows = [KnownAddresses::class])
    fun propertyTabShowsADashWhenTheGeocoderKnowsNoAddress() {
        // the device's geocoder knows no address for 37.5, 127.0
        KnownAddresses.addresses.clear()
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.navigation_property_info_layout))
        idleUntil { text(R.id.tv_wifi_name) == "SeaNet" }
        assertEquals("-", text(R.id.tv_address))
    }

    @Test
    @Config(shadows = [KnownAddresses::class])
    fun wifiPasswordShowsOnThePropertyTab() {
        KnownAddresses.addresses["37.5 127.0"] = "12 Sea Road, Busan"
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.navigation_property_info_layout))
        idleUntil { text(R.id.tv_wifi_password) == "waves123" }
        // isShown also requires every parent to be visible, so the password is on screen and not
        // merely set.
        assertTrue(home.findViewById<View>(R.id.tv_wifi_password).isShown)
    }

    @Test
    @Config(shadows = [KnownAddresses::class])
    fun doorPinEditedOnThePropertyTabGoesToTheStaysLock() {
        KnownAddresses.addresses["37.5 127.0"] = "12 Sea Road, Busan"
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.navigation_property_info_layout))
        idleUntil { text(R.id.tv_doorlock_pin) == pinCode }
        val detail = home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { it is GuestPropertyDetailFragment }
        // Each call opens the dialog again, fills both entries and taps Save.
        fun save(pin: String, confirm: String) {
            tap(home.findViewById(R.id.tv_edit_doorlock_pin))
            val dialog = (detail.childFragmentManager.findFragmentByTag("setNewMasterPinCodeDialogFragment") as DialogFragment).dialog!!
            dialog.findViewById<View>(R.id.pin_code_layout).findViewById<EditText>(R.id.edit_inputText).setText(pin)
            dialog.findViewById<View>(R.id.pin_code_confirm_layout).findViewById<EditText>(R.id.edit_inputText).setText(confirm)
            tap(dialog.findViewById(R.id.btn_save))
        }
        // A four-digit PIN is refused with the set error rather than being sent.
        save("1234", "1234")
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.master_pincode_set_error) }
        // Six digits that differ show the mismatch text, and no command reaches the lock.
        save("582913", "582914")
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.pincode_mismatch) }
        assertFalse(backend.store.deviceCommands.containsKey(lockId))

        // Matching entries send command code 4 with the PIN as its first parameter. The
        // reservation's pinCode in the store changes too, and the tab shows the new PIN.
        save("582913", "582913")
        idleUntil { text(R.id.tv_doorlock_pin) == "582913" }
        val command = backend.store.deviceCommands.getValue(lockId)
        assertEquals(4, command.get("cmdCode").asInt)
        assertEquals("582913", command.getAsJsonArray("cmdParams")[0].asString)
        assertEquals("582913", backend.store.reservations.getValue(reservId).get("pinCode").asString)
    }

    @Test
    fun localTipsShowThePlaceDetailsAndTheHostsNote() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.navigation_location_tips_layout))
        idleUntil { home.findViewById<RecyclerView>(R.id.list_location_info).adapter!!.itemCount == 1 }
        val row = rows(R.id.list_location_info).single()
        fun rowText(id: Int) = row.findViewById<TextView>(id).text.toString()
        // The title comes from the place details ("Harbour cafe"), not from the host's label
        // "Cafe". The time line shows today's hours, with the leading space left after the day
        // name.
        assertEquals("Harbour cafe", rowText(R.id.guestLocationInfoTitle))
        assertEquals("1 Harbour Road", rowText(R.id.tvGuestLocationInfoAddress))
        assertEquals(home.getString(R.string.today_open_time, " 9:00 AM - 6:00 PM"), rowText(R.id.tvGuestLocationInfoTime))
        assertEquals("Best coffee near the beach", rowText(R.id.tvGuestLocationInfoHostComment))
    }

    @Test
    fun aStayWithoutTipsSaysSo() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        chooseStay("Hill cabin")
        tap(home.findViewById(R.id.navigation_location_tips_layout))
        // The Hill cabin has no locationInfoList, so the empty message shows and the list is
        // hidden.
        assertEquals(home.getString(R.string.no_recommendations), text(R.id.tv_host_recommendation))
        assertEquals(View.GONE, home.findViewById<View>(R.id.list_location_info).visibility)
    }

    @Test
    fun tipsOfTheStayChosenWhileTheTipsTabIsOpen() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        tap(home.findViewById(R.id.navigation_location_tips_layout))
        idleUntil { home.findViewById<RecyclerView>(R.id.list_location_info).adapter!!.itemCount == 1 }
        chooseStay("Hill cabin")
        idleUntil { text(R.id.tv_host_recommendation) == home.getString(R.string.no_recommendations) }
        // meanwhile Google knows the cafe under a new name
        synchronized(backend.store) { backend.store.places.values.single().addProperty("name", "Harbour cafe & bar") }
        chooseStay("Sea house")
        // Choosing the Sea house again shows the new name, so place details are requested again
        // rather than kept from the first load.
        idleUntil { rows(R.id.list_location_info).map { it.findViewById<TextView>(R.id.guestLocationInfoTitle).text.toString() } == listOf("Harbour cafe & bar") }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.list_location_info).visibility)
        assertEquals(home.getString(R.string.host_recommendation_msg), text(R.id.tv_host_recommendation))
    }

    @Test
    fun tipsThatAnswerAreListedWhenAnotherTipFailsToLoad() {
        // the host also recommends a bakery, which the guest's app learns with the stay
        val bakery = backend.addPlace("Dune bakery", 37.502, 127.002, "bakery", "5 Dune Street",
            listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday").map { "$it: 7:00 AM - 3:00 PM" })
        synchronized(backend.store) {
            // Adds a second tip to the Sea house. The reservation is then fetched again so the app
            // learns of it before the tips tab opens.
            backend.store.properties.getValue(propId).getAsJsonArray("locationInfoList")
                .add(jsonOf("googlePlaceId" to bakery, "name" to "Bakery", "otherInfo" to "Fresh bread from seven"))
        }
        UserViewModel.guestReservationResult.value = null
        UserViewModel.getGuestReservation(FirebaseAuth.getInstance().currentUser!!.uid)
        await(UserViewModel.guestReservationResult)
        // Waiting for the weather too means the failure set below falls on a place details request
        // rather than on the weather.
        idleUntil { text(R.id.tv_alert_count) == "2" && text(R.id.today_weather) != "" }
        // Google answers the first details request of the two with a server error
        val sent = backend.requests.size
        backend.failNextRequest(500)
        tap(home.findViewById(R.id.navigation_location_tips_layout))
        idleUntil { home.findViewById<RecyclerView>(R.id.list_location_info).adapter!!.itemCount == 1 }
        // The failed request is a place details request, so one tip has no details.
        assertEquals("GET maps.googleapis.com/maps/api/place/details/json", backend.requests[sent])
        // the tip that answered is listed with the host's note on it
        val row = rows(R.id.list_location_info).single()
        val notes = mapOf("Harbour cafe" to "Best coffee near the beach", "Dune bakery" to "Fresh bread from seven")
        val title = row.findViewById<TextView>(R.id.guestLocationInfoTitle).text.toString()
        assertEquals(notes[title], row.findViewById<TextView>(R.id.tvGuestLocationInfoHostComment).text.toString())
    }
}

/** The device's geocoder, which knows the addresses a test tells it of ("lat lon" to the address line). */
@Implements(Geocoder::class)
class KnownAddresses {
    /**
     * Static for the whole process, so values stay between tests unless a test sets or clears
     * them.
     */
    companion object {
        val addresses = HashMap<String, String>()
    }

    /**
     * Looks up "lat lon" built from each Double's toString. A miss gives an empty list, and a hit
     * gives one Address with the line at index 0, cut to maxResults.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOfNotNull(addresses["$latitude $longitude"]?.let { line -> Address(Locale.US).apply { setAddressLine(0, line) } }).take(maxResults)
}
