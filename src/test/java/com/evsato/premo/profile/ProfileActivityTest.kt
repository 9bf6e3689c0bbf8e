/*
 * Tests the profile screen and the account screen it starts, with a signed-in host whom setUp
 * creates at the backend. Each test taps a row, then checks the intent started, the user or
 * properties stored at the backend, or the info message shown. The rename goes through
 * startActivityForResult: the account screen is opened with the intent the profile started, and
 * its result is handed back to the profile with receiveResult. Unlike the property tests, setUp
 * creates no property, and the resync test requires that exactly one exists afterwards.
 */
package com.evsato.premo.profile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.data.type.UserRole
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.guest.welcome.WelcomeGuestActivity
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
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
import standin.backend.BackendStandIn

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        // The field is set on a null target, so it is static. Clearing it makes initialize build a
        // new database.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(RuntimeEnvironment.getApplication())
        // Reloaded right after initialize, before the user is created.
        CacheStore.reloadAll()
        // the host as after sign-up: created at the backend and cached
        val beforeCreateUserResult = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== beforeCreateUserResult }
    }

    @After
    fun tearDown() {
        // the view models outlive the screens: closing them drops their observers
        screens.forEach { it.pause().stop().destroy() }
        stopKoin()
        backend.stop()
    }

    /**
     * Every controller opened through open is collected here and closed in tearDown.
     */
    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    private fun <T : android.app.Activity> open(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    /** A tap, a while after the last one (the screens ignore taps within a second of another). */
    private fun tap(view: View) {
        // Waits 1.1 s of looper time first so the click is not dropped as a repeat tap.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * Advances the looper by 20 ms of virtual time plus a 5 ms real sleep per round, and fails
     * with "timed out" after 10 s of wall-clock time.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Gives 300 ms of looper time for the message to appear, then reads it. Returns null when the
     * view is absent.
     */
    private fun shownMessage(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        return activity.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.toString()
    }

    @Test
    fun renamedHostIsSavedAndShownOnProfile() {
        val profile = open(ProfileActivity::class.java)
        tap(profile.findViewById<android.view.View>(R.id.account_bg))
        // The started intent together with its request code, as sent for a result.
        val started = shadowOf(profile).nextStartedActivityForResult
        assertEquals(AccountActivity::class.java.name, started.intent.component!!.className)

        val account = open(AccountActivity::class.java, started.intent)
        account.findViewById<EditText>(R.id.edit_name).setText("Mia Park")
        tap(account.findViewById<android.view.View>(R.id.btn_save_info))
        // The account screen finishes itself once the save has been answered.
        idleUntil { account.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(account).resultCode)
        // The backend's stored user now has the new name.
        assertEquals("Mia Park", backend.store.users.getValue(uid).get("name").asString)

        // Hands the result to the profile screen, which must then show the new name.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(
            profile.getString(R.string.profile_welcome_msg, "Mia Park"),
            profile.findViewById<TextView>(R.id.tv_account_name).text.toString()
        )
    }

    @Test
    fun deleteIsRefusedWhileSubscriptionIsActive() {
        // grantSubscription gives this user a subscription at the backend, so the delete below is
        // refused.
        backend.grantSubscription(uid)
        // UserViewModel's results outlive a single test. Clearing this one makes the wait below
        // end only on this test's answer.
        UserViewModel.deleteUserResult.value = null
        val account = open(AccountActivity::class.java)
        tap(account.findViewById<android.view.View>(R.id.tv_delete_account))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = account.supportFragmentManager.findFragmentByTag("askDeleteAccountDialogFragment") as DialogFragment
        val root = dialog.dialog!!
        // Delete is tapped with the dialog's check box ticked.
        root.findViewById<CheckBox>(R.id.check_box).isChecked = true
        tap(root.findViewById<android.view.View>(R.id.btn_delete))
        idleUntil { UserViewModel.deleteUserResult.value != null }

        // The refusal shows the subscription-specific message.
        assertEquals(account.getString(R.string.fail_to_delete_account_with_subscription), shownMessage(account))
        assertTrue(backend.store.users.containsKey(uid))
        // After a refused delete the user is still stored and the screen stays open.
        assertEquals(false, account.isFinishing)
    }

    @Test
    fun switchToGuestModeStoresTheRoleAndOpensWelcome() {
        val profile = open(ProfileActivity::class.java)
        tap(profile.findViewById<android.view.View>(R.id.switch_bg))
        // A var so the lambda can capture the intent. The Welcome screen starts only after the
        // backend answers, so the test polls for it.
        var next: android.content.Intent? = null
        idleUntil { next = shadowOf(profile).nextStartedActivity; next != null }
        assertEquals(WelcomeGuestActivity::class.java.name, next!!.component!!.className)
        // The role is stored at the backend as lastUserType, using GUEST's numeric value.
        assertEquals(UserRole.GUEST.value, backend.store.users.getValue(uid).get("lastUserType").asInt)
    }

    @Test
    fun resyncMakesPropertiesOfNewAirbnbListings() {
        // the Airbnb account linked at onboarding, where a new listing has appeared since
        synchronized(backend.store) { backend.store.airbnbLinks[uid] = standin.backend.jsonOf("account" to "mia@stays.example", "token" to "tok-1") }
        backend.addAirbnbListing("mia@stays.example", "Hill cabin", 37.5, 127.0)
        val profile = open(ProfileActivity::class.java)
        // The refresh row starts the resynchronisation.
        tap(profile.findViewById<View>(R.id.refresh_bg))
        idleUntil { profile.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.isNotEmpty() == true }
        assertEquals(profile.getString(R.string.successfully_updated), shownMessage(profile))
        // single() fails unless exactly one property exists, so the sync must have made one from
        // the listing.
        assertEquals("Hill cabin", backend.store.properties.values.single().get("name").asString)
        // The new property belongs to the signed-in host.
        assertEquals(uid, backend.store.properties.values.single().get("userId").asString)
    }

    @Test
    fun resyncWithoutALinkedAccountFails() {
        // No airbnbLinks entry exists for this uid, so the sync cannot run.
        val profile = open(ProfileActivity::class.java)
        tap(profile.findViewById<View>(R.id.refresh_bg))
        idleUntil { profile.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.isNotEmpty() == true }
        assertEquals(profile.getString(R.string.failed_to_updated), shownMessage(profile))
    }

    @Test
    fun helpMailPackageLinkAndLicences() {
        val profile = open(ProfileActivity::class.java)
        tap(profile.findViewById<View>(R.id.help_bg))
        val mail = shadowOf(profile).nextStartedActivity
        // Help opens a VIEW intent on a mailto URI.
        assertEquals(android.content.Intent.ACTION_VIEW, mail.action)
        assertEquals("mailto:help@premo.example", mail.dataString)

        // a browser is installed: the package page opens in a chooser of browsers
        val link = profile.getString(R.string.link_premo_live)
        // Registers a resolver for the link's VIEW intent, so the package manager reports one
        // browser.
        shadowOf(profile.packageManager).addResolveInfoForIntent(
            android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(link)),
            android.content.pm.ResolveInfo().apply {
                activityInfo = android.content.pm.ActivityInfo().apply { packageName = "org.example.browser"; name = "Browse" }
            })
        tap(profile.findViewById<View>(R.id.buy_premo_package_bg))
        // A chooser wraps the VIEW intent, which is pinned to the registered browser's package.
        val chooser = shadowOf(profile).nextStartedActivity
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.action)
        // The one-argument getParcelableExtra is deprecated on newer API levels, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val target = chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals(link, target.dataString)
        assertEquals("org.example.browser", target.`package`)

        tap(profile.findViewById<View>(R.id.tv_open_source))
        shadowOf(Looper.getMainLooper()).idle()
        // The licences dialog is committed under this tag. Its text starts with the first licence
        // title.
        val licences = (profile.supportFragmentManager.findFragmentByTag("appInfoDialog") as DialogFragment).dialog!!
        assertTrue(licences.findViewById<TextView>(R.id.tv_content).text.startsWith(profile.getString(R.string.app_open_license_title_1)))
    }

    @Test
    fun deleteDialogComesBackWhenTheScreenIsTurnedAndCancelClosesIt() {
        // Built directly rather than through open, so the controller itself can be recreated. It
        // is still added to screens for tearDown.
        val screen = Robolectric.buildActivity(AccountActivity::class.java).also { screens.add(it) }.setup()
        tap(screen.get().findViewById<View>(R.id.tv_delete_account))
        shadowOf(Looper.getMainLooper()).idle()
        // the phone is turned while the dialog is open: the screen is built anew
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // get() now returns the recreated activity. The earlier instance is no longer shown.
        val account = screen.get()
        // The fragment manager restores the dialog fragment under its tag.
        val dialog = account.supportFragmentManager.findFragmentByTag("askDeleteAccountDialogFragment") as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        tap(dialog.dialog!!.findViewById<View>(R.id.tv_cancel))
        shadowOf(Looper.getMainLooper()).idle()
        // Cancel removes the dialog fragment, and the user is neither deleted nor signed out of
        // the screen.
        assertNull(account.supportFragmentManager.findFragmentByTag("askDeleteAccountDialogFragment"))
        assertTrue(backend.store.users.containsKey(uid))
        assertEquals(false, account.isFinishing)
    }
}
