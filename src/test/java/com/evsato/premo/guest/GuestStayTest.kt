/*
 * Takes a guest from entering a booking's entry code to that stay's dashboard, under Robolectric
 * against BackendStandIn. setUp writes a host, a property and a reservation already under way into
 * the backend store, and takes the reservation's activationCode as the entry code. It then signs
 * the guest in and waits until the user "Mia" exists. Each test types a code on
 * WelcomeGuestActivity through enterCode, then polls the main looper until the screen reacts, and
 * builds any later screen itself from the intent the previous one started.
 */
package com.evsato.premo.guest

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import app.data.type.UserRole
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.AppRun
import com.evsato.premo.BaseApplication
import com.evsato.premo.R
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.guest.welcome.WelcomeGuestActivity
import com.evsato.premo.guest.welcome.WelcomeGuestCompleteActivity
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GuestStayTest {

    private lateinit var backend: BackendStandIn
    private lateinit var propId: String
    private lateinit var entryCode: String

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        // Reflection clears CacheStore's static dbHelper, so no helper left by an earlier test's
        // application is carried into initialize below.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(RuntimeEnvironment.getApplication())
        // the host's property and a booking of it, as the host side and the booking site leave them
        synchronized(backend.store) {
            propId = backend.store.newId("prop-")
            // The host who owns the property, so the stay has a host with a name.
            backend.store.users["host-1"] = jsonOf("id" to "host-1", "name" to "Ben")
            backend.store.properties[propId] = jsonOf(
                "id" to propId, "name" to "Sea house", "userId" to "host-1", "secureMode" to 0,
                "gpsCoordinate" to "37.5 127.0"
            )
        }
        // Seconds since the epoch, the unit the reservation times are given in.
        val now = System.currentTimeMillis() / 1000
        // The stay runs from a day ago to three days ahead, so it is under way now. For example,
        // with now = 1000000 the window is 913600 to 1259200.
        entryCode = backend.addReservation(propId, now - 86400, now + 3 * 86400).get("activationCode").asString
        // the guest's account
        FirebaseAuth.getInstance().signInWithEmailAndPassword("guest@example.com", "secret1")
        // Cleared first, because await waits only for a non-null value and would otherwise end at
        // once on an answer left from an earlier test.
        UserViewModel.createUserResult.value = null
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        await(UserViewModel.createUserResult)
    }

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    /**
     * Waits up to 10 seconds for any non-null value, and throws IllegalStateException on timeout.
     */
    private fun <T> await(live: LiveData<T>) {
        val end = System.currentTimeMillis() + 10_000
        while (live.value == null) {
            check(System.currentTimeMillis() < end) { "no answer arrived" }
            // idle() runs only the tasks already due and does not move the clock, unlike idleFor
            // in idleUntil.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /** Idles until [done] holds, while the app's requests are answered on other threads. */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "screen did not change" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * Returns as soon as Next is tapped. The code check is answered later, so callers poll for its
     * outcome.
     */
    private fun enterCode(code: String): WelcomeGuestActivity {
        val screen = Robolectric.buildActivity(WelcomeGuestActivity::class.java).setup().get()
        // clicks within a second of the clock's start are ignored
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        screen.findViewById<EditText>(R.id.editInputText).setText(code)
        screen.findViewById<View>(R.id.btnNext).performClick()
        return screen
    }

    /**
     * Null while no toast view is in the layout, which lets a caller poll until the message
     * appears.
     */
    private fun toastText(screen: Activity): String? =
        screen.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.toString()

    @Test
    fun entryCodeActivatesTheStayAndOpensItsDashboard() {
        val welcome = enterCode(entryCode)
        // The started intent is kept in started as soon as it shows up, because
        // nextStartedActivity hands each intent out only once.
        idleUntil { shadowOf(welcome).nextStartedActivity?.also { started = it } != null }
        assertEquals(WelcomeGuestCompleteActivity::class.java.name, started!!.component!!.className)

        val complete = Robolectric.buildActivity(WelcomeGuestCompleteActivity::class.java, started).setup().get()
        val title = complete.findViewById<TextView>(R.id.tv_title)
        // The title is made visible only once the property has loaded. Reading it earlier would
        // give a blank name.
        idleUntil { title.visibility == View.VISIBLE }
        assertEquals(complete.getString(R.string.welcome_guest_complete_title, "Sea house"), title.text.toString())

        // Moves the clock past the one-second click guard that started with this screen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        complete.findViewById<View>(R.id.btn_check_in).performClick()
        val main = shadowOf(complete).nextStartedActivity
        assertEquals(GuestMainActivity::class.java.name, main.component!!.className)

        val home = Robolectric.buildActivity(GuestMainActivity::class.java, main).setup().get()
        // The home built from the check-in intent selects the activated stay by its property's
        // name.
        assertEquals("Sea house", home.findViewById<TextView>(R.id.tv_group_select).text.toString())
    }

    /**
     * Holds the intent caught inside the wait in entryCodeActivatesTheStayAndOpensItsDashboard.
     */
    private var started: Intent? = null

    @Test
    fun wrongEntryCodeShowsItsMessageAndStays() {
        // A code that never equals the real one: "22222222" is used only when the entry code is
        // "11111111".
        val welcome = enterCode(if (entryCode == "11111111") "22222222" else "11111111")
        idleUntil { toastText(welcome) != null }
        assertEquals(welcome.getString(R.string.entry_code_fail), toastText(welcome))
        // A wrong code leaves the guest on the welcome screen, so nothing is started.
        assertNull(shadowOf(welcome).nextStartedActivity)
    }

    @Test
    fun theStartTakesAGuestWithAnActivatedStayToItsHome() {
        val welcome = enterCode(entryCode)
        // A started screen means the code was accepted and the stay activated on the backend.
        idleUntil { shadowOf(welcome).nextStartedActivity != null }
        // the guest role, as chosen when the account was made
        synchronized(backend.store) {
            // Sets lastUserType on the signed-in user's backend entry, which the app's start reads
            // to choose between the guest and the host side.
            backend.store.users.getValue(FirebaseAuth.getInstance().currentUser!!.uid).addProperty("lastUserType", UserRole.GUEST.value)
        }
        // Starting the app afresh must lead to the guest home, with the activated stay already
        // selected.
        AppRun.launch()
        val home = AppRun.open(AppRun.nextScreen())
        assertEquals(GuestMainActivity::class.java, home.javaClass)
        assertEquals("Sea house", home.findViewById<TextView>(R.id.tv_group_select).text.toString())
    }
}
