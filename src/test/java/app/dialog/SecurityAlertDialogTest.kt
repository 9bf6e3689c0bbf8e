/*
 * Checks the alert dialog's clear action against both the backend and the cache. setUp seeds a
 * property with three alerts. The test loads the property list and dashboard through
 * PropertyViewModel so that CacheStore holds the alerts. It then builds
 * SecurityAlertDialogFragment from CacheStore.getAlertHistory2 and taps clear. Only the PIR
 * security alert of the three is listed and cleared, while gas and smoke stay on the backend.
 * Waits go through until, which idles the main looper so the view model's results are delivered.
 */
package app.dialog

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.type.EventType
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SecurityAlertDialogTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String
    private val propId = "prop-alerts"

    @Before
    fun setUp() {
        // Resets CacheStore's static dbHelper before initialize, as static state outlives each
        // test's application.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(RuntimeEnvironment.getApplication())
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        synchronized(backend.store) {
            backend.store.users[uid] = jsonOf("id" to uid, "name" to "Mia")
            backend.store.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            // seq runs 1, 2, 3 in list order, so the backend's remaining alerts are checked in
            // that order at the end.
            listOf(EventType.PIR_SENSOR_DETECTED_SECURITY, EventType.GAS_DETECTED_EMERGENCY, EventType.SMOKE_DETECTED_EMERGENCY).forEachIndexed { i, type ->
                backend.store.alerts.add(jsonOf("propId" to propId, "seq" to i + 1L, "alertType" to type.value,
                    "alertTitle" to type.name, "alertMessage" to "", "createTime" to backend.store.now()))
            }
        }
    }

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun activityAlertsListedThenClearedOnBackendAndInCache() {
        // the dashboard, as the home screen loads it, puts the property and its alerts in the cache
        PropertyViewModel.propertyGetResult.value = null
        PropertyViewModel.fetchPropertyUser(uid)
        until("properties") { PropertyViewModel.propertyGetResult.value != null }
        CacheStore.setCurrentProperty(propId, RuntimeEnvironment.getApplication())
        // Cleared first so the wait below sees this fetch's answer, not a stale one held by the
        // shared view model.
        PropertyViewModel.dashboardResult.value = null
        PropertyViewModel.fetchPropertyDashboard(propId)
        until("dashboard") { PropertyViewModel.dashboardResult.value != null }

        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var command = ""
        val dialog = SecurityAlertDialogFragment.newInstance("", "Sea house")
        // The list is read from the cache that the dashboard fetch filled, and is handed to the
        // dialog before it is shown.
        dialog.setAlertList(CacheStore.getAlertHistory2())
        dialog.show(activity.supportFragmentManager, "securityAlertDialogFragment")
        // The callback is set after show but before the click; the test then waits for it to
        // receive "Clear".
        dialog.setClearCallback { command = it }
        // the clear button ignores clicks within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        val root = dialog.dialog!!.findViewById<TextView>(R.id.btn_clear).rootView
        val list = root.findViewById<RecyclerView>(R.id.recyclerView).adapter!!
        // Of the three seeded alerts, one is listed: the PIR security alert.
        assertEquals(1, list.itemCount)
        root.findViewById<TextView>(R.id.btn_clear).performClick()
        until("clear") { command == "Clear" }

        // the list is left with the activity alerts still cached: none, whatever other alerts stay
        assertEquals(0, list.itemCount)
        // On the backend only the PIR alert is gone; gas and smoke remain in seq order.
        assertEquals(listOf(EventType.GAS_DETECTED_EMERGENCY.value, EventType.SMOKE_DETECTED_EMERGENCY.value),
            backend.store.alerts.map { it.get("alertType").asInt })
        // The cache drops the cleared alert as well, while getGuestAlertHistories still returns
        // one entry.
        assertEquals(0, CacheStore.getAlertHistory2().size)
        assertEquals(1, CacheStore.getGuestAlertHistories().size)
    }
}
