/*
 * Drives the guest's profile screens under Robolectric against BackendStandIn, checking both what
 * the screens show and what reaches the backend's store and request log. setUp signs the guest in,
 * creates the user "Mia" and waits for that answer before any screen opens. Screens are built
 * through open, which records each controller so tearDown can close it. tap waits out the
 * one-second click guard, and nextScreen polls for the intent a screen starts. Screens never start
 * one another here: each test takes the started intent and builds the next screen from it itself.
 */
package com.evsato.premo.guest

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.data.type.UserRole
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import app.ui.util.AppPreferences
import com.evsato.premo.BaseApplication
import com.evsato.premo.R
import com.evsato.premo.guest.home.GuestMainActivity
import com.evsato.premo.guest.profile.GuestAccountActivity
import com.evsato.premo.guest.profile.GuestPaymentActivity
import com.evsato.premo.guest.profile.GuestProfileActivity
import com.evsato.premo.guest.profile.GuestSettingActivity
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.signIn.NoAccountActivity
import com.evsato.premo.signIn.SignInActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.util.concurrent.TimeUnit

/** The guest's profile (GuestProfileActivity), opened from the photo on the guest home. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class GuestProfileTest {

    /**
     * Started anew in setUp. Tests read its store to see what the app wrote and its requests to
     * see which calls were made.
     */
    private lateinit var backend: BackendStandIn
    /**
     * The signed-in account's uid, which keys the user's entry in backend.store.users and appears
     * in request paths.
     */
    private lateinit var uid: String
    /**
     * Every controller built by open, kept so tearDown can pause, stop and destroy each one.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        // Reflection clears CacheStore's static dbHelper (set with a null receiver, as for any
        // static field), so no helper left by an earlier test's application is carried into
        // initialize below.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(RuntimeEnvironment.getApplication())
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("guest@example.com", "secret1")
        uid = auth.currentUser!!.uid
        // The value held before the call. The wait below ends once createUserResult holds a
        // different object (!==), so an answer equal to an earlier one still counts as new.
        val before = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== before }
    }

    @After
    fun tearDown() {
        // the view models outlive the screens: closing them drops their observers
        screens.forEach { it.pause().stop().destroy() }
        // Stops the global Koin context, so the next test's application finds none running.
        stopKoin()
        backend.stop()
    }

    /**
     * Polls done for up to 10 seconds. Each round moves the main looper's clock 50 ms, running
     * what falls due, then sleeps 5 ms of real time so answers on other threads can arrive.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // On timeout, check throws IllegalStateException whose message lists every request the
            // backend has seen, showing how far the app got.
            check(System.currentTimeMillis() < end) { "nothing changed: ${backend.requests}" }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * setup() takes the activity through create, start, postCreate, resume and visible, so its
     * views are laid out when it is returned.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    /** A tap, a while after the last one (the screens ignore taps within a second of another). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun nextScreen(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so each intent is handed out once and
        // a later call sees only later starts.
        idleUntil { next = shadowOf(from).nextStartedActivity; next != null }
        return next!!
    }

    /** The guest home as the welcome screen's "skip" leaves it, and the profile its photo opens. */
    private fun openProfile(): GuestProfileActivity {
        // Opened with no intent, as the welcome screen's skip leaves it, so no stay is selected.
        val home = open(GuestMainActivity::class.java)
        tap(home.findViewById(R.id.img_profile))
        val next = nextScreen(home)
        // The photo must lead to the profile screen and to nothing else.
        assertEquals(GuestProfileActivity::class.java.name, next.component!!.className)
        // Built from the started intent so that any extras the home put on it reach the profile.
        return open(GuestProfileActivity::class.java, next)
    }

    @Test
    fun accountShowsTheNameAndSavesANewOne() {
        val profile = openProfile()
        // "Mia" is the name created in setUp, and the subtitle is the signed-in account's email.
        assertEquals(profile.getString(R.string.profile_welcome_msg, "Mia"), profile.findViewById<TextView>(R.id.tv_account_name).text.toString())
        assertEquals("guest@example.com", profile.findViewById<TextView>(R.id.tv_account_subtitle).text.toString())

        tap(profile.findViewById(R.id.account_bg))
        // The account screen is started for a result, so it is read from the for-result queue,
        // which keeps the request code for receiveResult below.
        val started = shadowOf(profile).nextStartedActivityForResult
        val account = open(GuestAccountActivity::class.java, started.intent)
        account.findViewById<EditText>(R.id.edit_name).setText("Mia Park")
        tap(account.findViewById(R.id.btn_save_info))
        // The account screen finishes only after its save has been answered, so the backend
        // already holds the new name.
        idleUntil { account.isFinishing }
        assertEquals("Mia Park", backend.store.users.getValue(uid).get("name").asString)
        // Robolectric does not carry a result between two separately built activities, so the
        // account screen's result code is handed to the profile's onActivityResult by hand. The
        // refreshed welcome line shows that the profile reloads on that result.
        shadowOf(profile).receiveResult(started.intent, shadowOf(account).resultCode, null)
        assertEquals(profile.getString(R.string.profile_welcome_msg, "Mia Park"), profile.findViewById<TextView>(R.id.tv_account_name).text.toString())
    }

    @Test
    fun profileShowsTheAppVersion() {
        val profile = openProfile()
        // The version line as the profile renders it from the build's version name.
        assertEquals("Version 1.4.1", profile.findViewById<TextView>(R.id.tv_app_version).text.toString())
    }

    @Test
    fun logoutSignsOutAndOpensSignIn() {
        // The account screen opened directly: logout needs nothing from the profile.
        val account = open(GuestAccountActivity::class.java)
        tap(account.findViewById(R.id.tv_log_out))
        assertEquals(SignInActivity::class.java.name, nextScreen(account).component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Sign-out must both clear the local Firebase user and tell the backend through the logout
        // path that carries this uid.
        assertTrue(backend.requests.any { it.contains("v1/user/$uid/logout") })
    }

    @Test
    fun deletedAccountIsGoneAtTheBackend() {
        val account = open(GuestAccountActivity::class.java)
        tap(account.findViewById(R.id.tv_delete_account))
        // The confirmation is found by its fragment tag. Its dialog holds the check box and the
        // delete button.
        val dialog = (account as FragmentActivity).supportFragmentManager.findFragmentByTag("askDeleteAccountDialogFragment")
            as androidx.fragment.app.DialogFragment
        // The box is ticked before delete is tapped, as the dialog asks the guest to confirm.
        dialog.dialog!!.findViewById<CheckBox>(R.id.check_box).isChecked = true
        tap(dialog.dialog!!.findViewById(R.id.btn_delete))
        assertEquals(SignInActivity::class.java.name, nextScreen(account).component!!.className)
        // The user's entry is removed from the backend store, not only signed out.
        assertFalse(backend.store.users.containsKey(uid))
    }

    @Test
    fun choosingKoreanSavesItAndRestartsTheApp() {
        val profile = openProfile()
        tap(profile.findViewById(R.id.setting_bg))
        val settings = open(GuestSettingActivity::class.java, nextScreen(profile))
        // Position 1 of the language spinner. The selection alone, with no further tap, saves the
        // language and triggers the restart.
        settings.findViewById<Spinner>(R.id.spinner).setSelection(1)
        val restart = nextScreen(settings)
        assertEquals("ko", AppPreferences.getInstance(settings).language)
        // The restart intent targets the app's launcher activity, as the package manager reports
        // it, and the settings screen finishes.
        assertEquals(settings.packageManager.getLaunchIntentForPackage(settings.packageName)!!.component, restart.component)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun paymentHelpPackageAndLicencesOpenTheirTargets() {
        val profile = openProfile()
        tap(profile.findViewById(R.id.payment_bg))
        val payment = open(GuestPaymentActivity::class.java, nextScreen(profile))
        shadowOf(payment).setIsTaskRoot(false) // opened above the profile
        // A card number typed before saving. The screen finishes once it has saved.
        payment.findViewById<EditText>(R.id.edit_number).setText("4242424242424242")
        tap(payment.findViewById(R.id.btn_save_info))
        assertTrue(payment.isFinishing)

        tap(profile.findViewById(R.id.help_bg))
        // Help opens a mailto intent addressed to the help address held in the app's strings.
        assertEquals(Uri.parse("mailto:" + profile.getString(R.string.profile_help_email)), nextScreen(profile).data)

        // a browser on the device
        val link = profile.getString(R.string.link_premo_live)
        // Registers an activity that resolves ACTION_VIEW for the link, so the package manager
        // finds a handler when the tile is tapped.
        shadowOf(profile.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "org.example.browser"; name = "org.example.browser.Browse" } })
        tap(profile.findViewById(R.id.buy_premo_package_bg))
        val chooser = nextScreen(profile)
        // The link arrives wrapped in a chooser, with the view intent and its URI in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Uri.parse(link), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)

        tap(profile.findViewById(R.id.tv_open_source))
        // The open-source licences are shown in a dialog fragment tagged appInfoDialog, not on a
        // new screen.
        assertNotNull(profile.supportFragmentManager.findFragmentByTag("appInfoDialog"))
    }

    @Test
    fun switchToHostWithoutSubscriptionOpensNoAccount() {
        val profile = openProfile()
        tap(profile.findViewById(R.id.switch_bg))
        assertEquals(NoAccountActivity::class.java.name, nextScreen(profile).component!!.className)
        // Switching records the host role as the user's lastUserType on the backend even when no
        // subscription exists.
        assertEquals(UserRole.HOST.value, backend.store.users.getValue(uid).get("lastUserType").asInt)
    }

    @Test
    fun switchToHostWithSubscriptionAirbnbAndPropertyOpensTheHostHome() {
        // With a subscription, the switch has to go on to check the Airbnb link and the properties
        // set up below.
        backend.grantSubscription(uid)
        // Both writes are made while holding the store's lock, so a request answered on another
        // thread cannot see one without the other.
        synchronized(backend.store) {
            // the guest has linked Airbnb and has a property as a host before
            backend.store.users.getValue(uid).addProperty("hasAirBnBAccessToken", true)
            // A property owned by this uid, so the guest has something to manage as a host.
            val propId = backend.store.newId("prop-")
            backend.store.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
        }
        val profile = openProfile()
        tap(profile.findViewById(R.id.switch_bg))
        // With a subscription, the Airbnb link and a property, the switch leads to the host home
        // instead of NoAccountActivity.
        assertEquals(MainActivity::class.java.name, nextScreen(profile).component!!.className)
    }
}
