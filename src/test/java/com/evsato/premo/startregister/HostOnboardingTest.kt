/*
 * Robolectric tests that walk a host through onboarding against a running BackendStandIn. They
 * cover scanning a hub's QR code, linking an Airbnb account with or without the airlock captcha,
 * choosing a listing or plan, and what follows naming a property. setUp signs in, rebuilds
 * CacheStore and creates the user "Mia". The helpers seed and fetch a current property, feed codes
 * straight into the scanner's callback, lay out RecyclerView rows by hand, and drain started
 * intents. Screens opened through Screens are closed in tearDown, together with the backend and
 * Koin.
 */
package com.evsato.premo.startregister

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.evsato.premo.startregister.airbnb.AirbnbCaptchaActivity
import com.evsato.premo.startregister.airbnb.ConnectAirbnbActivity
import com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity
import java.net.URL
import androidx.recyclerview.widget.RecyclerView
import app.dialog.ConnectFailDialog
import androidx.appcompat.app.AppCompatActivity
import app.data.type.ResultCode
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.evsato.premo.Screens
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
    /**
     * A getter, so every use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        // Resets CacheStore's private static helper by reflection, so initialize builds one for
        // this test's application.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        // idleUntil checks identity, so the wait ends on any new result object.
        val beforeCreateUserResult = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== beforeCreateUserResult }
    }

    @After
    fun tearDown() {
        Screens.closeAll()
        backend.stop()
        stopKoin()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor moves the looper clock on by 100 ms each round, so delayed posts also run,
            // not only work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** A property of the host's, fetched by the app and chosen as current. */
    private fun currentProperty(): String {
        // Creating the id and adding the property happen together while holding the store's
        // monitor.
        val propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            id
        }
        val beforePropertyGetResult = PropertyViewModel.propertyGetResult.value
        // The app fetches the host's properties, and only after that answer arrives is the new id
        // chosen as current.
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== beforePropertyGetResult }
        CacheStore.setCurrentProperty(propId, app)
        return propId
    }

    /** Lets a second pass (the app's buttons take one click a second) and pending work run. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    private fun texts(activity: Activity) = AppRun.visibleTexts(activity)

    /** Hands [code] to the screen's barcode callback, as the camera's decoder does. */
    private fun scan(activity: ScanQRCodeActivity, code: String) {
        // Reads the screen's private barcodeCallback by reflection. The result passed to it
        // carries only the text and the QR format: no raw bytes, points or source image.
        val callback = ScanQRCodeActivity::class.java.getDeclaredField("barcodeCallback")
            .apply { isAccessible = true }.get(activity) as BarcodeCallback
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
    }

    /**
     * Each nextStartedActivity call removes one intent, and the sequence ends at the first null,
     * so this drains every intent started so far.
     */
    private fun startedScreens(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    @Test
    fun scannedHubIsCreatedOnThePlanAndAlmostDoneFollows() {
        val propId = currentProperty()
        // The subscription on PKG-STD becomes the session key, and its package type becomes the
        // current token.
        val subsId = backend.grantSubscription(uid, "PKG-STD")
        CacheStore.setSessionKey(subsId)
        CacheStore.setCurrentToken("PKG-STD")
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()

        // A 13-character code: once "ID=" is removed, ten characters remain. The hub stored below
        // has serial "ZH1234567", without the final character.
        scan(scanner, "ID=ZH1234567X")
        var next: List<Intent> = emptyList()
        // Draining removes intents, so each round's batch is added to next rather than dropped.
        // The wait ends once one of them carries zHubId.
        idleUntil { startedScreens(scanner).also { next = next + it }.any { it.hasExtra("zHubId") } }

        // single() also asserts that exactly one hub was created.
        val hub = backend.store.hubs.values.single()
        assertEquals("ZH1234567", hub.get("serialNo").asString)
        assertEquals(propId, hub.get("propId").asString)
        assertEquals(hub.get("id").asString, backend.store.subscriptions.getValue(subsId).get("zHubId").asString)
        val almostDone = next.first { it.hasExtra("zHubId") }
        assertEquals(AlmostDoneActivity::class.java.name, almostDone.component!!.className)
        assertEquals(hub.get("id").asString, almostDone.getStringExtra("zHubId"))
        // The backend's request log must include the device POST for the new hub.
        assertTrue(backend.requests.contains("POST v1/zhub/${hub.get("id").asString}/device"))
        val shown = AppRun.open(almostDone)
        // The title is formatted with the standard plan's name, and the smoke success layout stays
        // hidden.
        assertTrue(app.getString(R.string.almost_done_title, app.getString(R.string.standard_plan)) in texts(shown))
        assertFalse(shown.findViewById<View>(R.id.smoke_success_layout).isShown)
    }

    @Test
    fun hubOfAnotherHostShowsAlreadyRegistered() {
        currentProperty()
        CacheStore.setSessionKey(backend.grantSubscription(uid))
        // A hub with the same serial that the next scan yields once trimmed, but owned by another
        // user.
        backend.store.hubs["zhub-x"] = jsonOf("id" to "zhub-x", "serialNo" to "ZH7654321", "userId" to "someone-else")
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()

        scan(scanner, "ID=ZH7654321Y")
        val message = app.getString(R.string.scan_fail_already_registered)
        idleUntil { message in texts(scanner) }

        // "ID=Z" is far too short, so the scan fails before any lookup. The count check shows that
        // neither scan added a hub.
        scan(scanner, "ID=Z")
        idleUntil { app.getString(R.string.toast_scan_qr_fail) in texts(scanner) }
        assertEquals(1, backend.store.hubs.size)
    }

    @Test
    fun codeTooShortWithoutItsPrefixShowsScanFailed() {
        currentProperty()
        CacheStore.setSessionKey(backend.grantSubscription(uid))
        val scanner = Robolectric.buildActivity(ScanQRCodeActivity::class.java).setup().get()

        // ten characters, but only seven once "ID=" is removed
        scan(scanner, "ID=ZH12345")
        idleUntil { app.getString(R.string.toast_scan_qr_fail) in texts(scanner) }
        assertTrue(backend.store.hubs.isEmpty())
        // No request mentioning zhub reached the backend, so the code was rejected on the device.
        assertFalse(backend.requests.any { it.contains("zhub") })
    }

    /** The row at [position] once the list has laid it out. */
    private fun row(activity: Activity, list: Int, position: Int): View {
        val recycler = activity.findViewById<RecyclerView>(list)
        // First waits until the adapter holds position + 1 items.
        idleUntil { (recycler.adapter?.itemCount ?: 0) > position }
        idleUntil {
            // Each round measures and lays out the list at exactly 1080 × 4000, until a view
            // holder is bound at the position.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 4000)
            recycler.findViewHolderForAdapterPosition(position) != null
        }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The access token and account are handed over as extras, with an empty airbnbUserId.
     */
    private fun connectYourHome(token: String, account: String) = Screens.open(
        Intent(app, ConnectYourHomeActivity::class.java).putExtra("pre", "Register Hub")
            .putExtra("airbnbAccessToken", token).putExtra("airbnbAccount", account).putExtra("airbnbUserId", "")
    ) as ConnectYourHomeActivity

    @Test
    fun chosenListingBecomesTheCurrentPropertyHasItsReservationsUpdatedAndIsNamedNext() {
        backend.addAirbnbListing("mia@airbnb.example", "Loft", 37.5, 127.0)
        backend.addAirbnbListing("mia@airbnb.example", "Cabin", 35.1, 129.0)
        val screen = connectYourHome("tok-1", "mia@airbnb.example")

        // Row 1 is the second listing added, "Cabin". The pause keeps the continue click from
        // falling within a second of this one.
        row(screen, R.id.home_recyclerView, 1).findViewById<View>(R.id.main_background).performClick()
        pause()
        val beforeSyncResult = PropertyViewModel.syncResult.value
        screen.findViewById<View>(R.id.btn_continue).performClick()
        // the update names only the user: the account linked by the sync is updated
        idleUntil { PropertyViewModel.syncResult.value !== beforeSyncResult }
        // The sync's result code must equal ResultCode.SUCCESS.
        assertEquals(ResultCode.SUCCESS.value, PropertyViewModel.syncResult.value!!.result.code)

        // The synced listing is now the cached current property, and its name is passed on to the
        // naming screen.
        assertEquals("Cabin", CacheStore.getCurrentProperty(app).name)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NameYourCastleCompleteActivity::class.java.name, next.component!!.className)
        assertEquals("Cabin", next.getStringExtra("propertyName"))
    }

    @Test
    fun anAirbnbAccountWithoutListingsShowsTheFailDialogLeadingBackToLinking() {
        backend.addAirbnbAccount("mia@airbnb.example", "pw-1")
        // Records the token as issued for the account, so the sync's token check passes. The
        // account has no listings and the host has no property, so the sync answers NOT_FOUND.
        val token = backend.store.newId("tok-").also { backend.store.airbnbTokens[it] = "mia@airbnb.example" }
        val screen = connectYourHome(token, "mia@airbnb.example")
        var dialog: ConnectFailDialog? = null
        // Polls the fragment manager for the dialog by its tag and keeps it once found.
        idleUntil { ((screen as AppCompatActivity).supportFragmentManager.findFragmentByTag("connectYourHomeFailDialogFragment") as ConnectFailDialog?)?.also { dialog = it } != null }
        // The dialog's own window holds the title and confirm button.
        val view = dialog!!.dialog!!.window!!.decorView
        assertEquals(app.getString(R.string.connect_your_home_fail_no_property_title), view.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())

        pause()
        // Confirming starts LinkWithAirbnbActivity and finishes the current screen.
        view.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(LinkWithAirbnbActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onlyAnActivePlanCanBeChosenForTheHub() {
        currentProperty()
        val expired = backend.grantSubscription(uid, "PKG-PRM")
        // Status 0 marks the first subscription as expired.
        backend.store.subscriptions.getValue(expired).addProperty("status", 0)
        val active = backend.grantSubscription(uid, "PKG-STD")
        val screen = Robolectric.buildActivity(SubscriptionConnectActivity::class.java).setup().get()

        val expiredRow = row(screen, R.id.subscription_recyclerView, 0)
        // The expired row and its radio button cannot be chosen, and continue stays disabled while
        // nothing is chosen.
        assertFalse(expiredRow.findViewById<View>(R.id.main_background).isEnabled)
        assertFalse(expiredRow.findViewById<View>(R.id.rbtn_subscription).isEnabled)
        assertFalse(screen.findViewById<View>(R.id.btn_continue_subscription).isEnabled)

        row(screen, R.id.subscription_recyclerView, 1).findViewById<View>(R.id.main_background).performClick()
        pause()
        screen.findViewById<View>(R.id.btn_continue_subscription).performClick()

        // After continuing, getCurrentUserId gives the active subscription's id and packageType
        // gives its plan.
        assertEquals(active, CacheStore.getCurrentUserId())
        assertEquals("PKG-STD", CacheStore.packageType)
        val intro = AppRun.open(shadowOf(screen).nextStartedActivity)
        assertEquals(RegisterHubActivity::class.java, intro.javaClass)
        pause()
        intro.findViewById<View>(R.id.btn_next).performClick()
        assertEquals(ScanQRCodeActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    /**
     * Each input layout has its own EditText with id edit_inputText, so the search starts from the
     * layout.
     */
    private fun type(activity: Activity, layout: Int, text: String) =
        activity.findViewById<View>(layout).findViewById<EditText>(R.id.edit_inputText).setText(text)

    /** Sends the Airbnb account's e-mail and password from the connect screen. */
    private fun signInToAirbnb(connect: Activity) {
        type(connect, R.id.connect_email_layout, "mia@airbnb.example")
        type(connect, R.id.connect_password_layout, "pw-1")
        pause()
        connect.findViewById<View>(R.id.btn_connect_airbnb).performClick()
    }

    @Test
    fun airbnbAccountLinkedPastTheAirlockLeadsToTheListingChoice() {
        // With airlock set, signing in leads to the captcha screen first.
        backend.addAirbnbAccount("mia@airbnb.example", "pw-1", airlock = true)
        val link = Robolectric.buildActivity(LinkWithAirbnbActivity::class.java).setup().get()
        pause()
        link.findViewById<View>(R.id.btn_connect_airbnb).performClick()
        val connectIntent = shadowOf(link).nextStartedActivity
        // The intent LinkWithAirbnbActivity started is used to build the connect screen.
        val connect = Robolectric.buildActivity(ConnectAirbnbActivity::class.java, connectIntent).setup().get()

        signInToAirbnb(connect)
        var captchaIntent: Intent? = null
        idleUntil { shadowOf(connect).nextStartedActivity?.also { captchaIntent = it } != null }
        assertEquals(AirbnbCaptchaActivity::class.java.name, captchaIntent!!.component!!.className)

        // the captcha screen shows Airbnb's airlock page; passing it (fetched here as its WebView would) and accepting retries
        val captcha = Robolectric.buildActivity(AirbnbCaptchaActivity::class.java, captchaIntent).setup().get()
        val page = shadowOf(captcha.findViewById<WebView>(R.id.web_view_captcha)).lastLoadedUrl
        // Reads the airlock page that the WebView was told to load, so the backend sees the page
        // fetched.
        URL(page).openStream().use { it.readBytes() }
        pause()
        captcha.findViewById<View>(R.id.btn_accept).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(captcha).resultCode)
        // The captcha's OK result is handed to the connect screen by hand, as it would arrive from
        // the finished activity.
        shadowOf(connect).receiveResult(captchaIntent, Activity.RESULT_OK, null)

        var home: Intent? = null
        idleUntil { shadowOf(connect).nextStartedActivity?.also { home = it } != null }
        assertEquals(ConnectYourHomeActivity::class.java.name, home!!.component!!.className)
        assertEquals("mia@airbnb.example", home!!.getStringExtra("airbnbAccount"))
        // The access token handed on must map to the account in the backend's issued tokens.
        assertEquals("mia@airbnb.example", backend.store.airbnbTokens[home!!.getStringExtra("airbnbAccessToken")])
    }

    @Test
    fun airbnbAccountLinkedWithoutTheAirlockHandsOnNoMadeUpUserId() {
        backend.addAirbnbAccount("mia@airbnb.example", "pw-1")
        val connect = Robolectric.buildActivity(ConnectAirbnbActivity::class.java).setup().get()
        signInToAirbnb(connect)

        var home: Intent? = null
        idleUntil { shadowOf(connect).nextStartedActivity?.also { home = it } != null }
        assertEquals(ConnectYourHomeActivity::class.java.name, home!!.component!!.className)
        // With no airlock step, the handed-on airbnbUserId stays an empty string.
        assertEquals("", home!!.getStringExtra("airbnbUserId"))
    }

    @Test
    fun namedPropertyGoesOnToHardwareNowOrTheDashboard() {
        val named = Robolectric.buildActivity(NameYourCastleCompleteActivity::class.java,
            Intent(app, NameYourCastleCompleteActivity::class.java).putExtra("propertyName", "Cabin")).setup().get()
        // The title is formatted with the propertyName extra.
        assertEquals(app.getString(R.string.name_your_castle_complete_title, "Cabin"),
            named.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
        pause()
        named.findViewById<View>(R.id.btn_next).performClick()
        val hardwareIntent = shadowOf(named).nextStartedActivity
        val hardware = Robolectric.buildActivity(HardwareTimeActivity::class.java, hardwareIntent).setup().get()

        pause()
        // Both buttons are tapped on the same screen: the hub button leads to choosing a plan, and
        // skipping leads to the main screen.
        hardware.findViewById<View>(R.id.btn_set_hub).performClick()
        assertEquals(SubscriptionConnectActivity::class.java.name, shadowOf(hardware).nextStartedActivity.component!!.className)
        pause()
        hardware.findViewById<View>(R.id.tv_skip_dashboard).performClick()
        assertEquals("com.evsato.premo.home.MainActivity", shadowOf(hardware).nextStartedActivity.component!!.className)
    }
}
