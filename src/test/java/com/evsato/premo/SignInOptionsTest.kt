/*
 * Drives the sign-in screen through its other routes under Robolectric and checks where each one
 * leads, what the backend records and which user Firebase holds. Each test reaches the sign-in
 * screen by launching the app and building the screen it starts through Screens, then acts through
 * the helpers. signInThrough plays a result-returning sign-in activity back to the screen.
 * existingUser seeds a Firebase account with its backend user. hiddenDialog and submit drive the
 * corner-button dialog. Screens tracks every activity it opens, so tearDown can destroy them all
 * before Koin and the backend stop.
 */
package com.evsato.premo

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evsato.premo.signIn.SignInActivity
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.time.Duration

/** The other ways in on the sign-in screen: Google, Facebook, the hidden e-mail/password dialog, and the policy links. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SignInOptionsTest {

    /**
     * Started at construction, and JUnit makes a new instance for each test, so every test gets
     * its own backend with an empty store and request log.
     */
    private val backend = BackendStandIn().start()

    init {
        // Clears the static dbHelper field of CacheStore by reflection, so the cache is not left
        // bound to an earlier test's application; set(null, null) writes a static field, which
        // takes no receiver.
        app.database.CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // The screens are destroyed first, so their lifecycle callbacks run while Koin and the
        // backend are still up.
        Screens.closeAll()
        stopKoin()
        backend.stop()
    }

    /**
     * Moves the main looper's clock on by 1.1 s and runs whatever falls due, so the next click
     * comes more than a second after the previous one.
     */
    private fun userPause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /** The sign-in screen the app reaches from its start. */
    private fun signInScreen(): ActivityController<SignInActivity> {
        // Launch the app first; next() then takes the intent the start screen fires and sends the
        // shown screens to the background, and controller builds and sets up the sign-in activity
        // from that intent.
        Screens.launch()
        return Screens.controller(Screens.next())
    }

    /**
     * Taps [button] and lets the sign-in activity it opens for a result answer: the sign-in screen is covered
     * meanwhile, and comes back with the result.
     */
    private fun signInThrough(screen: ActivityController<SignInActivity>, button: Int) {
        userPause()
        screen.get().findViewById<View>(button).performClick()
        // The button starts an activity for a result; next() returns that request and stops the
        // sign-in screen, as happens on a device when it is covered.
        val request = Screens.next()
        @Suppress("UNCHECKED_CAST")
        val chooser = Robolectric.buildActivity(Class.forName(request.component!!.className) as Class<Activity>, request).create().get()
        // start, then receiveResult, then resume: onActivityResult arrives after the screen
        // restarts and before it resumes.
        screen.start()
        shadowOf(screen.get()).receiveResult(request, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        screen.resume()
    }

    /** A backend user of [role] for the Firebase account of [email] (made here), signed out again. */
    private fun existingUser(email: String, role: Int, password: String = "secret1"): String {
        // The account is signed in only to learn its uid and then signed out, so the test starts
        // with no current user. The uid is read right after the call, so the sign-in must be
        // complete when the call returns.
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword(email, password)
        val uid = auth.currentUser!!.uid
        auth.signOut()
        // The store is changed only while holding its monitor, as the other store writes in these
        // tests are.
        synchronized(backend.store) {
            // The uid is the key and lastUserType is the given role; subscription and token flags
            // start false, and tests that need them set them afterwards.
            backend.store.users[uid] = jsonOf(
                "id" to uid, "account" to email, "name" to "", "imageUrl" to null, "lastUserType" to role,
                "hasSubscription" to false, "pushGuest" to false, "hasAirBnBAccessToken" to false
            )
        }
        return uid
    }

    @Test
    fun googleSignInOfANewAccountCreatesTheUserAndAsksForARole() {
        // Puts one account of the Google sign-in type into the shadow AccountManager for the
        // chooser to hand back; the cancelled-chooser test adds none.
        shadowOf(AccountManager.get(AppRun.app)).addAccount(Account("gina@example.com", SignInHubActivity.ACCOUNT_TYPE))
        signInThrough(signInScreen(), R.id.layout_googleSignIn)
        // A new account ends on the role choice. single() fails unless exactly one backend user
        // was created, and that user must carry the account's e-mail.
        assertEquals("com.evsato.premo.signIn.SelectUserTypeActivity", Screens.next().component!!.className)
        assertEquals("gina@example.com", backend.store.users.values.single().get("account").asString)
        assertEquals("gina@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test
    fun aCancelledGoogleChooserLeavesTheUserOnSignIn() {
        // No account is added here, so the chooser's result comes back without one.
        val screen = signInScreen()
        signInThrough(screen, R.id.layout_googleSignIn)
        // Two seconds of looper time give any delayed start or request the chance to happen before
        // the test checks that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The request log must stay empty, so a cancelled chooser reaches the backend not even
        // once.
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun facebookSignInOfAGuestWithAStayOpensTheGuestHome() {
        // The reservation runs from an hour before now to a day after it, in seconds, so it is
        // current at launch; its reservId is then listed as this user's stay.
        val uid = existingUser("fay@example.com", role = 2)
        val now = System.currentTimeMillis() / 1000
        val propId = synchronized(backend.store) {
            backend.store.newId("prop-").also { backend.store.properties[it] = jsonOf("id" to it, "name" to "Sea house", "userId" to "host-1") }
        }
        val stay = backend.addReservation(propId, now - 3600, now + 86400)
        synchronized(backend.store) { backend.store.guestStays[uid] = mutableListOf(stay.get("reservId").asString) }
        shadowOf(AccountManager.get(AppRun.app)).addAccount(Account("fay@example.com", FacebookActivity.ACCOUNT_TYPE))

        // Facebook sign-in follows the same result path as Google, through the account added just
        // above.
        signInThrough(signInScreen(), R.id.layout_facebookSignIn)
        assertEquals("com.evsato.premo.guest.home.GuestMainActivity", Screens.next().component!!.className)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    /** Four taps on each hidden corner button open the e-mail/password dialog, and fewer do not. */
    private fun hiddenDialog(signIn: SignInActivity): android.app.Dialog {
        // The left button is tapped four times, then the right one four times. The dialog must
        // still be missing before each of the eight taps, so seven taps do not open it. userPause
        // spaces the taps more than a second apart.
        for (button in listOf(R.id.leftBtn, R.id.rightBtn)) repeat(4) {
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(signIn.supportFragmentManager.findFragmentByTag("emailPasswordDialogFragment"))
            userPause()
            signIn.findViewById<View>(button).performClick()
        }
        // One more idle lets the fragment commit. The cast and the !! fail the test if the dialog
        // never opened.
        shadowOf(Looper.getMainLooper()).idle()
        return (signIn.supportFragmentManager.findFragmentByTag("emailPasswordDialogFragment") as DialogFragment).dialog!!
    }

    private fun submit(dialog: android.app.Dialog, email: String, password: String) {
        dialog.findViewById<EditText>(R.id.login_layout).setText(email)
        dialog.findViewById<EditText>(R.id.passsword_layout).setText(password)
        // The pause keeps the save tap more than a second after the last corner tap.
        userPause()
        dialog.findViewById<View>(R.id.btn_save).performClick()
    }

    @Test
    fun theHiddenDialogSignsAHostInWithEmailAndPassword() {
        // The backend user has a subscription but no access token, and this combination sends the
        // host to the link screen.
        val uid = existingUser("tester@example.com", role = 1)
        backend.grantSubscription(uid)
        submit(hiddenDialog(signInScreen().get()), "tester@example.com", "secret1")
        assertEquals("com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity", Screens.next().component!!.className)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun aPasswordWithSpacesSignsInThroughTheHiddenDialog() {
        val uid = existingUser("tester@example.com", role = 1, password = "sea breeze 7")
        backend.grantSubscription(uid)
        // the password is sent as typed, spaces included
        submit(hiddenDialog(signInScreen().get()), "tester@example.com", "sea breeze 7")
        assertEquals("com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity", Screens.next().component!!.className)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun aWrongPasswordInTheHiddenDialogIsRefused() {
        existingUser("tester@example.com", role = 1)
        val dialog = hiddenDialog(signInScreen().get())
        submit(dialog, "tester@example.com", "wrong")
        // Gives the failed sign-in and its toast two seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast())
        // The dialog stays open for another try, nobody is signed in, and no request reached the
        // backend.
        assertTrue(dialog.isShowing)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun thePolicyAndTermsLinksOpenThePolicyScreen() {
        val terms = signInScreen().get().findViewById<TextView>(R.id.tv_terms)
        // The terms text must carry exactly two URLSpans with custom schemes, privacy first,
        // because this order has to match the page list zipped below.
        val links = (terms.text as Spanned).getSpans(0, terms.text.length, URLSpan::class.java)
        assertEquals(listOf("privacy_premo://policy", "terms_premo://service"), links.map { it.url })
        for ((link, page) in links.zip(listOf(R.string.link_terms_privacy, R.string.link_terms_service))) {
            link.onClick(terms)
            val intent = Screens.next()
            // The custom-scheme intent is resolved through the manifest's intent filters, and both
            // links must land on the policy screen.
            val target = AppRun.app.packageManager.resolveActivity(intent, 0)!!.activityInfo
            assertEquals("com.evsato.premo.signIn.PolicyViewActivity", target.name)
            // Screens.controller needs an explicit component, so the resolved class is set on a
            // copy of the intent.
            val policy = Screens.open(Intent(intent).setClassName(target.packageName, target.name))
            val loaded = shadowOf(policy.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            // The WebView must have loaded the page string that matches the link. The page must
            // use https and sit on the same host as the app's link_premo_live string.
            assertEquals(policy.getString(page), loaded)
            // a web page the WebView can load, on the site of the app's other links
            assertEquals("https", Uri.parse(loaded).scheme)
            assertEquals(Uri.parse(policy.getString(R.string.link_premo_live)).host, Uri.parse(loaded).host)
        }
    }
}
