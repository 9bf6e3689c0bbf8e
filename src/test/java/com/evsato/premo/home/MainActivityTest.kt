package com.evsato.premo.home

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.Screens
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import standin.backend.jsonOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        // The store keeps its helper for the whole process; each test gets a new application.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        FirebaseAuth.getInstance().signInWithEmailAndPassword("host@example.com", "secret1")
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(module { factory { PropertyViewModel } }) }
        }
    }

    @After
    fun tearDown() {
        Screens.closeAll()
        stopKoin()
        backend.stop()
    }

    /** Runs the main looper until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** The signed-in user as a host with a plan and a linked Airbnb account at the backend. */
    private fun host(): String {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        synchronized(backend.store) {
            backend.store.users[uid] = jsonOf(
                "id" to uid, "account" to "host@example.com", "name" to "", "imageUrl" to null, "lastUserType" to 1,
                "hasSubscription" to false, "pushGuest" to false, "hasAirBnBAccessToken" to true
            )
        }
        backend.grantSubscription(uid)
        return uid
    }

    /** A property of [uid] at the backend, at [gpsCoordinate] ("lat lon"). */
    private fun property(uid: String, name: String, gpsCoordinate: String = ""): String = synchronized(backend.store) {
        val id = backend.store.newId("prop-")
        backend.store.properties[id] = jsonOf("id" to id, "name" to name, "userId" to uid, "secureMode" to 0, "gpsCoordinate" to gpsCoordinate)
        id
    }

    /** The app started from the launcher, up to the host home it opens. */
    private fun homeFromLauncher(): Activity {
        Screens.launch()
        val next = Screens.next()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        return Screens.open(next)
    }

    @Test
    fun fromTheLauncherTheDashboardIsOfThePropertyTheHomeShows() {
        val uid = host()
        val orchard = property(uid, "Orchard Rooms")
        property(uid, "Pier Studio")
        val now = System.currentTimeMillis() / 1000
        val stay = backend.addReservation(orchard, now - 3600, now + 86400, "Ana", "Lee")
        synchronized(backend.store) {
            backend.store.reservations.getValue(stay.get("reservId").asString).addProperty("currentGuest", true)
        }

        val home = homeFromLauncher()
        idleUntil { PropertyViewModel.dashboardResult.value != null }
        assertEquals("Orchard Rooms", home.findViewById<TextView>(R.id.tv_group_select).text.toString())
        assertEquals(
            home.getString(R.string.guest_name_format, "Ana", "Lee"),
            home.findViewById<TextView>(R.id.profile_name).text.toString()
        )
        // the other screens take the same property
        assertEquals(orchard, CacheStore.getCurrentProperty(home).id)
    }

    @Test
    fun fromTheLauncherTheDashboardShowsTheWeatherAtTheProperty() {
        property(host(), "Orchard Rooms", "37.5 127.0")
        val home = homeFromLauncher()
        val weather = home.findViewById<TextView>(R.id.today_weather)
        // the weather service answers for 37.5, 127.0: 284.4 K and scattered clouds
        idleUntil { weather.text.toString() == home.getString(R.string.weather_today, "11.3°C", "scattered clouds") }
        assertEquals(View.VISIBLE, weather.visibility)
    }

    @Test
    fun dashboardShowsTheGuestStayingAtTheCurrentProperty() {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            id
        }
        val now = System.currentTimeMillis() / 1000
        val stay = backend.addReservation(propId, now - 3600, now + 86400, "Ana", "Lee")
        synchronized(backend.store) {
            backend.store.reservations.getValue(stay.get("reservId").asString).addProperty("currentGuest", true)
        }

        // As after sign-in: the host's properties are in the cache and one of them is current.
        val app = RuntimeEnvironment.getApplication()
        CacheStore.initialize(app)
        val before = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== before }
        CacheStore.setCurrentProperty(propId, app)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val guestLayout = activity.findViewById<View>(R.id.profile_layout)
        idleUntil { guestLayout.visibility == View.VISIBLE }

        assertEquals("Sea house", activity.findViewById<TextView>(R.id.tv_group_select).text.toString())
        assertEquals(
            app.getString(R.string.guest_name_format, "Ana", "Lee"),
            activity.findViewById<TextView>(R.id.profile_name).text.toString()
        )
    }
}
