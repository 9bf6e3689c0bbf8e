package com.evsato.premo.startregister

import android.app.Activity
import android.content.Intent
import android.os.Looper
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.AppStart
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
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

@RunWith(RobolectricTestRunner::class)
class HostOnboardingTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.init(app)
        UserViewModel.createUserResult.value = null
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value != null }
    }

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** A property of the host's, fetched by the app and chosen as current. */
    private fun currentProperty(): String {
        val propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            id
        }
        PropertyViewModel.propertyGetResult.value = null
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value != null }
        CacheStore.setCurrentProperty(propId, app)
        return propId
    }

    private fun texts(activity: Activity) = AppStart.visibleTexts(activity.window.decorView)

    /** Hands [code] to the screen's barcode callback, as the camera's decoder does. */
    private fun scan(activity: ScanQRCodeActivity, code: String) {
        val callback = ScanQRCodeActivity::class.java.getDeclaredField("barcodeCallback")
            .apply { isAccessible = true }.get(activity) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
    }

    private fun startedScreens(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun scannedHubIsCreatedOnThePlanAndAlmostDoneFollows() {
        val propId = currentProperty()
        val subsId = backend.grantSubscription(uid, "PKG-STD")
        CacheStore.setSessionKey(subsId)
        CacheStore.setCurrentToken("PKG-STD")
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()

        scan(scanner, "ID=ZH1234567X")
        var next: List<Intent> = emptyList()
        idleUntil { startedScreens(scanner).also { next = next + it }.any { it.hasExtra("zHubId") } }

        val hub = backend.store.hubs.values.single()
        assertEquals("ZH1234567", hub.get("serialNo").asString)
        assertEquals(propId, hub.get("propId").asString)
        assertEquals(hub.get("id").asString, backend.store.subscriptions.getValue(subsId).get("zHubId").asString)
        val almostDone = next.first { it.hasExtra("zHubId") }
        assertEquals(AlmostDoneActivity::class.java.name, almostDone.component!!.className)
        assertEquals(hub.get("id").asString, almostDone.getStringExtra("zHubId"))
        assertTrue(backend.requests.contains("POST v1/zhub/${hub.get("id").asString}/device"))
    }

    @Test
    fun hubOfAnotherHostShowsAlreadyRegistered() {
        currentProperty()
        CacheStore.setSessionKey(backend.grantSubscription(uid))
        backend.store.hubs["zhub-x"] = jsonOf("id" to "zhub-x", "serialNo" to "ZH7654321", "userId" to "someone-else")
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()

        scan(scanner, "ID=ZH7654321Y")
        val message = app.getString(R.string.scan_fail_already_registered)
        idleUntil { message in texts(scanner) }

        scan(scanner, "ID=Z")
        idleUntil { app.getString(R.string.toast_scan_qr_fail) in texts(scanner) }
        assertEquals(1, backend.store.hubs.size)
    }
}
