/*
 * Robolectric tests of SettingActivity against a running BackendStandIn, covering the language
 * spinner, the appearance cycle, how a stored appearance is applied to a new screen, and the
 * guest-entry push switch. Before each test, setUp signs in, rebuilds CacheStore and creates the
 * user "Mia", then waits for that result. Every activity made through open is kept in screens so
 * tearDown can end its lifecycle. tearDown also restores the default locale and night mode,
 * because the tests change these process-wide values.
 */
package com.evsato.premo.profile

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import app.ui.util.AppPreferences
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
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
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String
    /**
     * Every controller made by open, so tearDown can pause, stop and destroy each screen even when
     * a test fails part-way.
     */
    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<*>>()
    /**
     * Read when the test instance is made, before any test switches the language, so tearDown can
     * put the default locale back.
     */
    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        // spinners tell of a selection once laid out, with the selected row's view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        // Clears CacheStore's private static dbHelper by reflection, so the initialize call below
        // does not keep a helper left over from an earlier test's application.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(RuntimeEnvironment.getApplication())
        CacheStore.reloadAll()
        // idleUntil compares by identity, so any newly posted result ends the wait, even one equal
        // to the old value.
        val before = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== before }
    }

    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        stopKoin()
        backend.stop()
        Locale.setDefault(locale)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * setup drives the activity through create, start and resume before get returns it.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    private fun tap(view: View) {
        // Moves the main looper's clock on by 1.1 s and runs whatever falls due, so each click
        // lands more than a second after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * Polls done for up to 10 s of wall-clock time and fails with "timed out" after that. Each
     * round runs the main looper's queued work, then sleeps 5 ms so background threads can post
     * their results.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun koreanIsStoredAndTheAppRestartsInIt() {
        val settings = open(SettingActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 is the Korean entry, as the stored "ko" below shows. The idle that follows
        // lets the selection callback run.
        settings.findViewById<Spinner>(R.id.spinner).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("ko", AppPreferences.getInstance(settings).language)
        assertTrue(settings.isFinishing)
        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(settings.packageManager.getLaunchIntentForPackage(settings.packageName)!!.component, restart.component)
        // The mask keeps only the two flag bits, so other flags on the restart intent do not
        // affect the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, restart.flags and (Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        // every screen from then on is made in Korean
        val again = open(SettingActivity::class.java)
        assertEquals("ko", again.resources.configuration.locales[0].language)
        assertEquals(1, again.findViewById<Spinner>(R.id.spinner).selectedItemPosition)
        // and its texts are Korean
        assertEquals("뒤로", again.findViewById<TextView>(R.id.tv_back).text.toString())
        assertEquals("모든 알림 받기", again.findViewById<TextView>(R.id.tv_label_all_push).text.toString())
        assertEquals("시스템 기본값", again.findViewById<TextView>(R.id.tv_appearance_subtitle).text.toString())
    }

    @Test
    fun appearanceCyclesLightDarkAndSystem() {
        val settings = open(SettingActivity::class.java)
        val label = settings.findViewById<TextView>(R.id.tv_appearance_subtitle)
        val expected = listOf(
            R.string.appearence_light_mode to AppCompatDelegate.MODE_NIGHT_NO,
            R.string.appearence_dark_mode to AppCompatDelegate.MODE_NIGHT_YES,
            R.string.appearence_system_default to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )
        // Starting from the system default, each tap moves one step through light, dark and
        // system. The shown label, the stored appearance and AppCompatDelegate's default night
        // mode must all agree after every step.
        for ((name, mode) in expected) {
            tap(settings.findViewById(R.id.appearance_bg))
            assertEquals(settings.getString(name), label.text.toString())
            assertEquals(settings.getString(name), AppPreferences.getInstance(settings).appearance)
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun storedAppearanceIsTheOneScreensUseAndShow() {
        val settings = open(SettingActivity::class.java)
        // Two taps from the start give light and then dark.
        repeat(2) { tap(settings.findViewById(R.id.appearance_bg)) }
        assertEquals(settings.getString(R.string.appearence_dark_mode), AppPreferences.getInstance(settings).appearance)

        // the settings screen as made again: still dark, and it says so
        val again = open(SettingActivity::class.java)
        // The default night mode is static, so it outlives the first screen. The new screen's
        // configuration must report night mode as well.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES, again.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK)
        val label = again.findViewById<TextView>(R.id.tv_appearance_subtitle)
        assertEquals(again.getString(R.string.appearence_dark_mode), label.text.toString())
        // and it is drawn dark: the window background is the night background_def
        assertEquals(0xFF1B1E26.toInt(), (again.window.decorView.background as android.graphics.drawable.ColorDrawable).color)
        // the next tap stores the system default
        tap(again.findViewById(R.id.appearance_bg))
        assertEquals(again.getString(R.string.appearence_system_default), AppPreferences.getInstance(again).appearance)
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun guestEntryPushIsSentToTheBackend() {
        val settings = open(SettingActivity::class.java)
        val push = settings.findViewById<Switch>(R.id.switch_receive_guest_push)
        // The switch starts off for a freshly created user.
        assertEquals(false, push.isChecked)
        push.performClick()
        // Waits until the backend's user record shows pushGuest set to true. The name check
        // afterwards shows that the update kept the name given at creation.
        idleUntil { backend.store.users.getValue(uid).get("pushGuest")?.asBoolean == true }
        assertEquals("Mia", backend.store.users.getValue(uid).get("name").asString)
    }
}
