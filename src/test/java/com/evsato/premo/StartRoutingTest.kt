/*
 * Checks which screen the launch screen starts for each kind of user by preparing Firebase sign-in
 * and backend records before the launch. reachedScreen launches through Screens and returns the
 * class name of the first screen started, without building that screen. signedIn and property seed
 * the user and the listings. grantSubscription, failNextRequest and the store flags shape what the
 * backend answers. The update test instead waits on the launch screen itself until the update
 * dialog appears.
 */
package com.evsato.premo

import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import standin.backend.jsonOf

/** Where the start screen sends each kind of user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class StartRoutingTest {

    /**
     * A new test instance, and so a new backend, for each test; tearDown stops it.
     */
    private val backend = BackendStandIn().start()

    init {
        // The store keeps its helper for the whole process; each test gets a new application.
        app.database.CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        Screens.closeAll()
        stopKoin()
        backend.stop()
    }

    /** Signs [email] in with Firebase and, when [lastUserType] is given, gives it a backend account of that role. */
    private fun signedIn(email: String, lastUserType: Int? = null): String {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword(email, "secret1")
        // Firebase keeps this user as current for the launch. Without lastUserType, the backend
        // has no user record for the uid.
        val uid = auth.currentUser!!.uid
        if (lastUserType != null) synchronized(backend.store) {
            backend.store.users[uid] = jsonOf(
                "id" to uid, "account" to email, "name" to "", "imageUrl" to null, "lastUserType" to lastUserType,
                "hasSubscription" to false, "pushGuest" to false, "hasAirBnBAccessToken" to false
            )
        }
        return uid
    }

    /** A property of [ownerUid] at the backend (a listing taken over from Airbnb). */
    private fun property(ownerUid: String): String = synchronized(backend.store) {
        // newId gives a fresh key; the map is written under the store's lock, and the id is the
        // value of the synchronized block.
        val id = backend.store.newId("prop-")
        backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to ownerUid, "secureMode" to 0)
        id
    }

    private fun reachedScreen(): String {
        // Only the intent of the first screen started is read; that screen is never created, so
        // none of its work runs.
        Screens.launch()
        return Screens.next().component!!.className
    }

    @Test
    fun withoutSignedInUserTheAppAsksToSignIn() {
        assertEquals("com.evsato.premo.signIn.SignInActivity", reachedScreen())
    }

    @Test
    fun aHostWithoutSubscriptionChoosesARoleAgain() {
        signedIn("host@example.com", lastUserType = 1)
        assertEquals("com.evsato.premo.signIn.SelectUserTypeActivity", reachedScreen())
    }

    @Test
    fun aHostWithSubscriptionAndNoAirbnbLinkIsAskedToLinkIt() {
        val uid = signedIn("host@example.com", lastUserType = 1)
        // A subscription with the access-token flag still false sends the host to the link screen.
        backend.grantSubscription(uid)
        assertEquals("com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity", reachedScreen())
    }

    @Test
    fun aHostWithSubscriptionAndListingsReachesTheHostHome() {
        val uid = signedIn("host@example.com", lastUserType = 1)
        backend.grantSubscription(uid)
        // Once the token flag is set and one listing is owned by the uid, the host reaches the
        // home screen.
        synchronized(backend.store) { backend.store.users.getValue(uid).addProperty("hasAirBnBAccessToken", true) }
        property(uid)
        assertEquals("com.evsato.premo.home.MainActivity", reachedScreen())
    }

    @Test
    fun aGuestWithAStayReachesTheGuestHomeAndOneWithoutIsAskedForTheEntryCode() {
        val uid = signedIn("guest@example.com", lastUserType = 2)
        // With no stay listed, the guest is asked for the entry code.
        assertEquals("com.evsato.premo.guest.welcome.WelcomeGuestActivity", reachedScreen())

        val now = System.currentTimeMillis() / 1000
        // A reservation from an hour ago to a day ahead is listed for the same uid, and a second
        // launch then reaches the guest home; Screens.next already moved the first launch's
        // screens out of the foreground.
        val stay = backend.addReservation(property("host-1"), now - 3600, now + 86400)
        synchronized(backend.store) { backend.store.guestStays[uid] = mutableListOf(stay.get("reservId").asString) }
        assertEquals("com.evsato.premo.guest.home.GuestMainActivity", reachedScreen())
    }

    @Test
    fun whenTheBackendAsksForAnUpdateTheUpdateDialogOpensTheStore() {
        signedIn("host@example.com", lastUserType = 1)
        synchronized(backend.store) { backend.store.appUpdateRequired = true }
        val splash = Screens.launch() as FragmentActivity
        // The dialog depends on a backend answer. Each round runs 100 ms of looper time and sleeps
        // 10 ms of real time, and after 15 s of wall-clock time the test fails with the request
        // log in the message.
        val end = System.currentTimeMillis() + 15_000
        while (splash.supportFragmentManager.findFragmentByTag("updateDialogFragment") == null) {
            check(System.currentTimeMillis() < end) { "no update dialog: ${backend.requests}" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
        val dialog = splash.supportFragmentManager.findFragmentByTag("updateDialogFragment") as DialogFragment
        // More than a second of looper time passes before the tap, as with the other taps in these
        // tests.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        dialog.dialog!!.findViewById<View>(R.id.btn_update).performClick()
        // The update button starts a market URI for the app id, and next() returns that intent.
        assertEquals("market://details?id=com.example.homeapp", Screens.next().data.toString())
    }

    @Test
    fun aSignedInUserWhoseCheckFailsAtTheBackendIsSentToSignIn() {
        signedIn("host@example.com", lastUserType = 1)
        // One failed answer with status 500 sends the signed-in user back to sign-in, and the
        // user-exists check must be the only request made.
        backend.failNextRequest(500)
        assertEquals("com.evsato.premo.signIn.SignInActivity", reachedScreen())
        assertEquals("GET v1/user/exist", backend.requests.single())
    }
}
