/*
 * Prepares, before each cleaning test, a signed-in host with a fresh cache database, a user
 * created at the backend and one property owned by that user, which becomes the current property.
 * It also gives subclasses the helpers they share. setUp works in a fixed order: the backend
 * starts first, the user is created and answered, the property is stored and fetched, and only
 * then is it made current. Every screen opened through open is kept in screens so tearDown can
 * close it before Koin and the backend stop. The constructor's gpsCoordinate is stored on the
 * property and is empty unless a subclass passes one.
 */
package com.evsato.premo.manage.cleaning

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import standin.backend.jsonOf

/** A signed-in host whose current property is "Sea house", as the cleaning screens find it, and the screens opened. */
abstract class HostPropertyTest(private val gpsCoordinate: String = "") {

    /**
     * A new instance is started in each setUp and stopped in tearDown.
     */
    protected lateinit var backend: BackendStandIn
    /**
     * Also used by subclasses as the accessToken header of direct HTTP calls.
     */
    protected lateinit var uid: String
    protected lateinit var propId: String
    protected val screens = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        val app = RuntimeEnvironment.getApplication()
        // The field is set on a null target, so it is static. Clearing it by reflection makes
        // initialize build a new database instead of reusing the one from the previous test.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        // The old value is kept so the wait below detects a new result by identity, even if the
        // new result equals the old one.
        val beforeCreateUserResult = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== beforeCreateUserResult }
        // The store is locked while the property is added, because the backend may read it while
        // serving requests.
        propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf(
                "id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0, "gpsCoordinate" to gpsCoordinate
            )
            id
        }
        // The same identity check used for user creation: the wait ends once the fetch has
        // produced a new result.
        val beforePropertyGetResult = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== beforePropertyGetResult }
        // Done only after the fetch has answered.
        CacheStore.setCurrentProperty(propId, app)
    }

    @After
    fun tearDown() {
        // Pausing, stopping and destroying each screen removes its observers from the view models,
        // which stay alive across tests.
        screens.forEach { it.pause().stop().destroy() }
        // Stops Koin so the next test's application can start it again.
        stopKoin()
        backend.stop()
    }

    /**
     * Repeatedly advances the main looper by 20 ms of virtual time and sleeps 5 ms of real time so
     * replies from other threads can arrive. Fails with "timed out" once 10 s of wall-clock time
     * have passed without done() returning true.
     */
    protected fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * setup() takes the activity through create, start and resume. The controller is recorded for
     * tearDown.
     */
    protected fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    protected fun tap(view: View) {
        // Lets 1.1 s of looper time pass before the click, because the screens ignore a tap that
        // comes within a second of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    /** Taps [id] on [from] and opens the screen it starts, which must be [next]. */
    protected fun <T : Activity> next(from: Activity, id: Int, next: Class<T>): T {
        tap(from.findViewById(id))
        // Null when the tap started nothing, and the assertion below then fails.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(next.name, intent?.component?.className)
        return open(next, intent)
    }

    /**
     * Gives queued UI work 300 ms of looper time, then reads the info message. Returns null when
     * the screen has no such view.
     */
    protected fun shownMessage(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        return activity.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.toString()
    }
}
