package com.evsato.premo.guest

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.BaseApplication
import com.evsato.premo.R
import com.evsato.premo.fcm.MyFcmService
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserGuestBodyModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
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
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.util.concurrent.TimeUnit

/** The guest home (GuestMainActivity) of a stay the guest has activated, as the welcome screens leave it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GuestHomeTest {

    private lateinit var backend: BackendStandIn
    private lateinit var propId: String
    private lateinit var reservId: String
    private lateinit var home: GuestMainActivity

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val context = RuntimeEnvironment.getApplication()
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(context)
        val now = System.currentTimeMillis() / 1000
        synchronized(backend.store) {
            propId = backend.store.newId("prop-")
            backend.store.users["host-1"] = jsonOf("id" to "host-1", "name" to "Ben")
            backend.store.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to "host-1", "secureMode" to 0,
                "gpsCoordinate" to "37.5 127.0")
            for (seq in 1L..2L) backend.store.alerts.add(jsonOf(
                "propId" to propId, "seq" to seq, "alertType" to 3, "alertTitle" to "Door opened",
                "alertMessage" to "Front door", "createTime" to now
            ))
        }
        val code = backend.addReservation(propId, now - 86400, now + 3 * 86400).get("activationCode").asString
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("guest@example.com", "secret1")
        val uid = auth.currentUser!!.uid
        // the requests the welcome screens make, and the stay they choose
        UserViewModel.createUserResult.value = null
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        await(UserViewModel.createUserResult)
        UserViewModel.createGuestResult.value = null
        UserViewModel.createGuest(UserGuestBodyModel().apply { userId = uid; activationCode = code })
        await(UserViewModel.createGuestResult)
        reservId = UserViewModel.createGuestResult.value!!.payload!!.reservId
        UserViewModel.guestReservationResult.value = null
        UserViewModel.getGuestReservation(uid)
        await(UserViewModel.guestReservationResult)
        CacheStore.storeReservation(reservId, context)

        val intent = Intent(context, GuestMainActivity::class.java).putExtra("userId", uid).putExtra("reservId", reservId)
        home = Robolectric.buildActivity(GuestMainActivity::class.java, intent).setup().get()
    }

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    private fun <T> await(live: LiveData<T>) = idleUntil { live.value != null }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "nothing changed: ${backend.requests}" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    private fun text(id: Int): String? = home.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun dashboardShowsTheStayFromTheBackendThroughTheCache() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        assertEquals(2, CacheStore.loadDashboard(reservId).alertList!!.size)
    }

    @Test
    fun secureModeTurnsOnThroughTheDialogAndOffAtTheBackend() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        home.findViewById<Switch>(R.id.switch_access).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val dialog = home.supportFragmentManager.findFragmentByTag("securityModeDialogFragment") as DialogFragment
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.toast_security_mode_on, "Sea house") }
        assertEquals(1, backend.store.reservationSecureMode[reservId])

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        home.findViewById<Switch>(R.id.switch_access).performClick()
        idleUntil { text(R.id.tv_info_toast_msg) == home.getString(R.string.toast_security_mode_off) }
        assertEquals(0, backend.store.reservationSecureMode[reservId])
    }

    @Test
    fun pushDeliveredToTheServiceShowsItsMessage() {
        idleUntil { text(R.id.tv_alert_count) == "2" }
        val push = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("pushType", "1001")
            .putExtra("gcm.notification.body", "Smoke in the kitchen")
        Robolectric.buildService(MyFcmService::class.java, push).create().startCommand(0, 1)
        idleUntil { text(R.id.tv_info_toast_msg) == "Smoke in the kitchen" }
    }
}
