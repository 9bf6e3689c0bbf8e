/*
 * Runs the e-mail sign-in flow from the launcher screen against the backend. enterEmail reaches
 * the sign-in screen, types an address and taps the arrow. Each test then follows the screens the
 * app starts, the mails the backend records and the link fed back to the launcher as intent data.
 * Every tap comes after userPause so the click guard does not swallow it.
 */
package com.evsato.premo

import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Sign-up with an e-mail link: the address, the mail the backend sends, and the link coming back to the app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class EmailLinkSignInTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own running backend, which
     * tearDown stops.
     */
    private val backend = BackendStandIn().start()

    @After
    fun tearDown() {
        Screens.closeAll()
        stopKoin()
        backend.stop()
    }

    /** A person's pause before tapping: the app's click guard ignores taps within a second of the last one. */
    private fun userPause() = shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))

    /**
     * Looks up an id by resource name; getIdentifier gives 0 for an unknown name, and findViewById
     * then returns null.
     */
    private fun id(name: String) = AppRun.app.resources.getIdentifier(name, "id", AppRun.app.packageName)

    /** The sign-in screen the app reaches, with [email] typed and the arrow tapped. */
    private fun enterEmail(email: String): android.app.Activity {
        Screens.launch()
        val signIn = Screens.open(Screens.next())
        signIn.findViewById<EditText>(id("edit_inputText")).setText(email)
        userPause()
        signIn.findViewById<android.view.View>(id("actionBtn")).performClick()
        return signIn
    }

    @Test
    fun aNewAddressGetsTheSignUpMailAndItsLinkSignsTheUserIn() {
        enterEmail("new@example.com")
        val signUp = Screens.open(Screens.next())
        // An address the empty user store does not know leads to SignUpActivity.
        assertEquals("com.evsato.premo.signIn.SignUpActivity", signUp.javaClass.name)
        userPause()
        signUp.findViewById<android.view.View>(id("btn_signup")).performClick()
        val sent = Screens.open(Screens.next())
        assertEquals("com.evsato.premo.signIn.SignUpEmailSendActivity", sent.javaClass.name)
        assertTrue(sent.findViewById<TextView>(id("tv_subtitle")).text.contains("new@example.com"))

        // There is exactly one mail, of emailType 1 for sign-up. Its link, given to the launcher,
        // signs the user in and leaves a single backend user with that account.
        val mail = backend.sentMails().single()
        assertEquals(1, mail.get("emailType").asInt)
        Screens.launch(mail.get("link").asString)
        assertEquals("com.evsato.premo.signIn.SelectUserTypeActivity", Screens.next().component!!.className)
        assertEquals("new@example.com", backend.store.users.values.single().get("account").asString)
    }

    @Test
    fun anInvalidAddressIsRefusedWithoutAskingTheBackend() {
        enterEmail("not-an-address")
        // Two seconds of looper time leave room for any reaction, yet none comes: neither a new
        // screen nor a v1/user/exist request.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
        assertTrue(backend.requests.none { it.contains("v1/user/exist") })
    }

    @Test
    fun aKnownAddressGetsTheSignInMailWhichCanBeResentOnceAMinute() {
        synchronized(backend.store) { backend.store.users["u-1"] = jsonOf("id" to "u-1", "account" to "known@example.com", "lastUserType" to 1) }
        enterEmail("known@example.com")
        val sent = Screens.open(Screens.next())
        assertEquals("com.evsato.premo.signIn.SignInEmailSendActivity", sent.javaClass.name)
        assertTrue(sent.findViewById<TextView>(id("tv_subtitle")).text.contains("known@example.com"))
        // A known address gets a mail of emailType 2 instead of 1.
        assertEquals(2, backend.sentMails().single().get("emailType").asInt)

        userPause()
        val resend = sent.findViewById<TextView>(id("tv_resend_email"))
        resend.performClick()
        val end = System.currentTimeMillis() + 15_000
        // The resend button turns disabled once a resend is under way; the loop waits for that and
        // prints the requests on timeout.
        while (resend.isEnabled) {
            check(System.currentTimeMillis() < end) { "no resend: ${backend.requests}" }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
        assertEquals(listOf(2, 2), backend.sentMails().map { it.get("emailType").asInt })
        // 62 s of looper time covers the one-minute lock, after which resend is enabled again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(62))
        assertTrue(resend.isEnabled)
    }

    @Test
    fun aSignInLinkUsedAgainLeadsBackToSignInWithTheVerifyMessage() {
        synchronized(backend.store) { backend.store.users["u-1"] = jsonOf("id" to "u-1", "account" to "known@example.com", "lastUserType" to 1) }
        enterEmail("known@example.com")
        // The sent-mail screen is skipped; only the mail's link is needed.
        Screens.next()
        val link = backend.sentMails().single().get("link").asString
        Screens.launch(link)
        assertEquals("com.evsato.premo.signIn.SelectUserTypeActivity", Screens.next().component!!.className)

        // Launching the same link a second time leads back to SignInActivity, with the verify
        // message in its toastMsg extra.
        Screens.launch(link)
        val back = Screens.next()
        assertEquals("com.evsato.premo.signIn.SignInActivity", back.component!!.className)
        assertEquals(AppRun.app.getString(R.string.toast_signin_fail_verify_email), back.getStringExtra("toastMsg"))
    }

    @Test
    fun whenTheBackendFailsTheAddressCheckTheSignInScreenStaysWithoutProgress() {
        backend.failNextRequest(500)
        enterEmail("new@example.com")
        val end = System.currentTimeMillis() + 15_000
        // Loops while no dialog has been shown yet or the latest one still shows, so it ends only
        // after a progress dialog appeared and was dismissed.
        while (org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing != false) {
            check(System.currentTimeMillis() < end) { "progress still shown: ${backend.requests}" }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // The failed address check is the only request; no screen follows and no mail is sent.
        assertEquals(listOf("GET v1/user/exist"), backend.requests.toList())
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
        assertTrue(backend.sentMails().isEmpty())
    }
}
