/*
 * Each test signs a user in with FirebaseAuth and seeds the backend with that user, an optional
 * subscription and listings. It then launches the app and follows the screens it starts. start
 * covers a user whose role is already set, while chooseRole starts with role 0, expects the role
 * choice and taps a card. The role tests check the next screen and the stored lastUserType. The
 * log-out tests check the sign-in screen, the logout request, and both the Firebase user and the
 * cached user.
 */
package com.evsato.premo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.database.CacheStore
import com.evsato.premo.profile.AccountActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.time.Duration

/** Choosing host or guest after sign-in, the screen of a host without a package, and logging out. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class RoleAndLogOutTest {

    /**
     * A new backend per test instance, started at construction and stopped in tearDown.
     */
    private val backend = BackendStandIn().start()
    private lateinit var uid: String

    init {
        // Clears CacheStore's static dbHelper as each instance is built, so a helper from an
        // earlier test is not reused.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        Screens.closeAll()
        stopKoin()
        backend.stop()
    }

    /** A tap, a while after the last one (the app ignores taps within a second of another). */
    private fun tap(view: View) {
        // 1100 ms of looper time passes the one-second guard before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        view.performClick()
    }

    private fun screenName(intent: Intent) = intent.component!!.className

    /** Signs [email] in with a backend account of [role] and starts the app; returns the screen it starts. */
    private fun start(email: String, role: Int, subscribed: Boolean = false, airbnbLinked: Boolean = false, listings: Int = 0): Intent {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword(email, "secret1")
        uid = auth.currentUser!!.uid
        // hasSubscription is always seeded false; a subscription comes only from grantSubscription
        // below.
        synchronized(backend.store) {
            backend.store.users[uid] = jsonOf(
                "id" to uid, "account" to email, "name" to "", "imageUrl" to null, "lastUserType" to role,
                "hasSubscription" to false, "pushGuest" to false, "hasAirBnBAccessToken" to airbnbLinked
            )
            // Each listing is a property owned by uid under a fresh id from newId.
            repeat(listings) {
                val id = backend.store.newId("prop-")
                backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            }
        }
        if (subscribed) backend.grantSubscription(uid)
        Screens.launch()
        return Screens.next()
    }

    /** The role choice the app shows a user who has not chosen one, with [role] tapped. */
    private fun chooseRole(email: String, card: Int, subscribed: Boolean = false, airbnbLinked: Boolean = false, listings: Int = 0): Intent {
        // Role 0 leads the app to SelectUserTypeActivity, as asserted next. card is the view id of
        // the card to tap there.
        val next = start(email, 0, subscribed, airbnbLinked, listings)
        assertEquals("com.evsato.premo.signIn.SelectUserTypeActivity", screenName(next))
        tap(Screens.open(next).findViewById(card))
        return Screens.next()
    }

    @Test
    fun aGuestIsStoredAsGuestAndAskedForTheEntryCode() {
        val next = chooseRole("guest@example.com", R.id.view_guest)
        assertEquals("com.evsato.premo.guest.welcome.WelcomeGuestActivity", screenName(next))
        // The guest card stores lastUserType 2.
        assertEquals(2, backend.store.users.getValue(uid).get("lastUserType").asInt)
    }

    @Test
    fun aHostWithoutPackageIsToldToBuyOne() {
        val next = chooseRole("host@example.com", R.id.view_host)
        assertEquals("com.evsato.premo.signIn.NoAccountActivity", screenName(next))
        // The host card stores lastUserType 1, and the purchase message names the signed-in
        // address.
        assertEquals(1, backend.store.users.getValue(uid).get("lastUserType").asInt)
        val message = Screens.open(next).findViewById<TextView>(R.id.tv_purchase_msg).text.toString()
        assertEquals(AppRun.app.getString(R.string.no_account_purchase_msg, "host@example.com"), message)
    }

    @Test
    fun aHostWithPackageAndNoAirbnbLinkIsAskedToLinkIt() {
        // A subscribed host without the link flag is sent to the link screen.
        assertEquals("com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity",
            screenName(chooseRole("new-host@example.com", R.id.view_host, subscribed = true)))
    }

    @Test
    fun aHostWithPackageAndListingsGoesToItsHome() {
        // Subscribed, linked and with one listing, the host lands on MainActivity.
        assertEquals("com.evsato.premo.home.MainActivity",
            screenName(chooseRole("host@example.com", R.id.view_host, subscribed = true, airbnbLinked = true, listings = 1)))
    }

    /** The no-package screen a host reaches through the role choice. */
    private fun noAccountScreen(): Activity {
        val next = chooseRole("host@example.com", R.id.view_host)
        assertEquals("com.evsato.premo.signIn.NoAccountActivity", screenName(next))
        return Screens.open(next)
    }

    private fun assertLoggedOut() {
        // A logout shows in four places: the next screen is sign-in, the backend saw PUT
        // v1/user/uid/logout, and FirebaseAuth and CacheStore both have no current user.
        assertEquals("com.evsato.premo.signIn.SignInActivity", screenName(Screens.next()))
        assertTrue(backend.requests.contains("PUT v1/user/$uid/logout"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertNull(CacheStore.currentUser)
    }

    @Test
    fun logOutFromTheNoPackageScreen() {
        val screen = noAccountScreen()
        // The cached user is present before the tap, so the null afterwards comes from the logout.
        assertNotNull(CacheStore.currentUser)
        tap(screen.findViewById(R.id.btn_logOut))
        assertLoggedOut()
    }

    @Test
    fun aFailedLogOutKeepsTheUserSignedIn() {
        val screen = noAccountScreen()
        // Armed only after the screens are reached, so the request that fails is the logout
        // itself.
        backend.failNextRequest(500)
        tap(screen.findViewById(R.id.btn_logOut))
        val end = System.currentTimeMillis() + 15_000
        while (!backend.requests.contains("PUT v1/user/$uid/logout")) {
            check(System.currentTimeMillis() < end) { "no logout request: ${backend.requests}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // Twenty further rounds give about 2 s of looper time for any late reaction to the failed
        // request.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertNotNull(CacheStore.currentUser)
    }

    @Test
    fun logOutFromTheAccountScreen() {
        // Role 1 skips the role choice; with a package, the link and a listing, the app lands on
        // MainActivity.
        assertEquals("com.evsato.premo.home.MainActivity",
            screenName(start("host@example.com", 1, subscribed = true, airbnbLinked = true, listings = 1)))
        // AccountActivity is opened by an explicit intent rather than through the home screen.
        val account = Screens.open(Intent(AppRun.app, AccountActivity::class.java))
        assertNotNull(CacheStore.currentUser)
        tap(account.findViewById(R.id.tv_log_out))
        assertLoggedOut()
    }
}
