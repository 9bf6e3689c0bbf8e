package com.evsato.premo.home

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.time.Duration

/** Upcoming guests on the host's dashboard, and the invitation sent to one of them. */
abstract class InvitationTestBase {

    protected lateinit var backend: BackendStandIn
    protected lateinit var propId: String
    protected lateinit var reservId: String
    protected lateinit var pin: String
    protected lateinit var code: String
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val now = System.currentTimeMillis() / 1000

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        FirebaseAuth.getInstance().signInWithEmailAndPassword("host@example.com", "secret1")
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            id
        }
        val stay = backend.addReservation(propId, now + 2 * 86400, now + 4 * 86400, "Ben", "Kim")
        reservId = stay.get("reservId").asString
        pin = stay.get("pinCode").asString
        code = stay.get("activationCode").asString
        val before = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== before }
        CacheStore.setCurrentProperty(propId, app)
    }

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
    }

    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    protected fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
    }

    protected fun shown(f: DialogFragment?) = f?.takeIf { it.dialog?.isShowing == true }

    /** The home screen's invite tile, its list of upcoming guests, and the invitation of the guest in [row]. */
    protected fun openInvitation(home: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get(), row: Int = 0,
                                 guest: String = app.getString(R.string.guest_name_format, "Ben", "Kim")): Pair<Activity, View> {
        idleUntil { PropertyViewModel.dashboardResult.value != null }
        tap(home.findViewById(R.id.invite_guest_layout))
        var upcoming: DialogFragment? = null
        idleUntil {
            upcoming = shown((home as FragmentActivity).supportFragmentManager.findFragmentByTag("upcomingGuestDialogFragment") as DialogFragment?)
            upcoming != null
        }
        val guests = upcoming!!.dialog!!.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(guest, guests.getChildAt(row).findViewById<TextView>(R.id.tv_guest_name).text.toString())
        tap(guests.getChildAt(row).findViewById(R.id.img_invite))
        var invite: DialogFragment? = null
        idleUntil {
            invite = shown(upcoming!!.childFragmentManager.findFragmentByTag("inviteGuestDialogFragment") as DialogFragment?)
            invite != null
        }
        return home to invite!!.dialog!!.window!!.decorView
    }

    protected fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    protected fun sent() = backend.store.guestMessages[reservId]?.joinToString("") { it.get("message").asString }

}

/** The invitation sent as is, after a failed instant invite, and a second invitation of the same session. */
@RunWith(RobolectricTestRunner::class)
class InviteGuestTest : InvitationTestBase() {

    @Test
    fun checkInChangeFailureIsReportedAndNothingIsSent() {
        val (home, invite) = openInvitation()
        invite.findViewById<CheckBox>(R.id.checkbox_instant_invite).isChecked = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        backend.failNextRequest(500)
        invite.findViewById<View>(R.id.btn_copy_invite).performClick()
        idleUntil { app.getString(R.string.main_adjust_check_in_failed) in AppRun.visibleTexts(home) }
        assertEquals(null, sent())
        assertEquals(now + 2 * 86400, backend.store.reservations.getValue(reservId).get("checkIn").asLong)
    }

    @Test
    fun invitationIsBuiltCopiedAndSentToTheGuest() {
        val (home, invite) = openInvitation()
        val message = app.getString(R.string.invite_guest_msg, app.getString(R.string.guest_name_format, "Ben", "Kim"), pin, code,
            app.getString(R.string.link_app_install))
        assertEquals(message, invite.findViewById<TextView>(R.id.tv_invite_msg).text.toString())
        assertEquals(message, clipboard())

        tap(invite.findViewById(R.id.btn_copy_invite))
        idleUntil { app.getString(R.string.main_guest_invite_sent) in AppRun.visibleTexts(home) }
        assertEquals(message, sent())
        // the stay keeps its booked check-in
        assertEquals(now + 2 * 86400, backend.store.reservations.getValue(reservId).get("checkIn").asLong)
    }

    @Test
    fun secondInvitationWaitsForItsOwnAnswer() {
        val rafael = backend.addReservation(propId, now + 6 * 86400, now + 8 * 86400, "Rafael", "Souza").get("reservId").asString
        val (home, first) = openInvitation()
        tap(first.findViewById(R.id.btn_copy_invite))
        idleUntil { sent() != null }

        val (_, second) = openInvitation(home, 1, app.getString(R.string.guest_name_format, "Rafael", "Souza"))
        tap(second.findViewById(R.id.btn_copy_invite))
        idleUntil { backend.store.guestMessages[rafael] != null }
        assertTrue(backend.store.guestMessages.getValue(rafael).joinToString("") { it.get("message").asString }.contains("Rafael Souza"))
    }
}
