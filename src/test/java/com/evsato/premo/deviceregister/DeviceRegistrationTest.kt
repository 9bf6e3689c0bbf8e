/*
 * Robolectric tests that drive the host app's device screens against a BackendStandIn started for
 * each test, then check both the visible text and the backend's store. Most tests build their
 * state through hostWithHub. It signs in, creates the user, writes a property, hub and
 * subscription straight into the store, and fetches them through the view models into CacheStore,
 * so the screens and the store hold the same data. Screens are stepped with tap and next: a click
 * after a pause, then AppRun opens the intent that was started. Waits go through idleUntil, which
 * advances the main looper until a condition holds or ten seconds of wall time pass.
 */
package com.evsato.premo.deviceregister

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.viewmodel.device.ZHubViewModel
import app.database.CacheStore
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import java.time.Duration

/** Hubs in the registered-devices list, pairing a device to the hub, and a lock's master PIN. */
@RunWith(RobolectricTestRunner::class)
class DeviceRegistrationTest {

    /**
     * Created fresh in setUp and stopped in tearDown. Tests read and write its store directly and
     * take the store's lock when several maps change together.
     */
    private lateinit var backend: BackendStandIn
    /**
     * uid and hubId are set only by hostWithHub. A test that skips that call must not read them,
     * because a lateinit property throws on its first read before assignment.
     */
    private lateinit var uid: String
    private lateinit var hubId: String
    /**
     * A getter rather than a stored value, so it always returns the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** A signed-in host whose property has a hub on a [plan], fetched into the cache as after the hub's registration. */
    private fun hostWithHub(plan: String = "PKG-STD") {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        // The uid is read right after the sign-in call without waiting on its task, so currentUser
        // must already be set here or the !! throws.
        uid = auth.currentUser!!.uid
        // Clears CacheStore's static dbHelper by reflection before initialize, so initialize does
        // not find a helper left in the field by an earlier test in the same process.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        // The view-model LiveData keeps its last value across calls and tests. The wait therefore
        // compares by identity against the value seen before the call, and any new value ends it,
        // even one equal to the old.
        val beforeUser = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== beforeUser }
        // Returns the id of a subscription on the given plan, which the hub record below refers to
        // through subsId.
        val subsId = backend.grantSubscription(uid, plan)
        // The property, the hub and the subscription's back link are written under the store's
        // lock so they appear together. The block yields the property id for the fetches that
        // follow.
        val propId = synchronized(backend.store) {
            val propId = backend.store.newId("prop-")
            backend.store.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            hubId = backend.store.newId("zhub-")
            backend.store.hubs[hubId] = jsonOf("id" to hubId, "status" to 1, "modelName" to "Z-Hub", "serialNo" to "ZH1234567",
                "name" to "ZHub", "userId" to uid, "propId" to propId, "productImageUrl" to "", "type" to 0, "subsId" to subsId)
            // Links the subscription back to the hub; the removal test later expects this field to
            // become JSON null.
            backend.store.subscriptions.getValue(subsId).addProperty("zHubId", hubId)
            propId
        }
        val beforeProps = PropertyViewModel.propertyGetResult.value
        // The order matters: properties are fetched, then the current property is set, then the
        // hubs are fetched for that property id. Each wait uses the same identity check as above.
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== beforeProps }
        CacheStore.setCurrentProperty(propId, app)
        val beforeHubs = ZHubViewModel.getZHub.value
        ZHubViewModel.fetchZHub(propId)
        idleUntil { ZHubViewModel.getZHub.value !== beforeHubs }
    }

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
    }

    @After
    fun tearDown() {
        backend.stop()
        // Stops the Koin context the application started, so the next test's application can start
        // its own without clashing with a context that is still running.
        stopKoin()
    }

    /**
     * Polls done on the test thread. Between checks it advances the main looper by 100 ms of
     * virtual time and sleeps 5 ms of real time, so responses coming from other threads can
     * arrive. The limit is wall-clock time, and a condition that never holds fails through check
     * with "timed out".
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** Lets a second pass (the app's buttons take one click a second) and pending work run. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))

    /**
     * Pauses before clicking, so two taps in a row are always more than a second apart. Work the
     * click posts runs only at the next pause or idleUntil.
     */
    private fun tap(activity: Activity, id: Int) {
        pause()
        activity.findViewById<View>(id).performClick()
    }

    /** Taps [id] and opens the screen it starts. */
    private fun next(activity: Activity, id: Int): Activity {
        tap(activity, id)
        return AppRun.open(AppRun.nextScreen())
    }

    private fun mainOnTab(tab: Int): Activity {
        // The tab is passed as its label text, resolved from the resource id, and the started
        // intent is then opened as the activity under test.
        MainActivity.startWithTab(app, app.getString(tab))
        return AppRun.open(AppRun.nextScreen())
    }

    private fun hubRow(main: Activity): View {
        val list = main.findViewById<RecyclerView>(R.id.list_registered_device)
        // Each poll measures the list at exactly 1080x4000 px and lays it out, so rows get bound
        // without a window pass. The wait ends once position 0 has a view holder, which needs the
        // adapter to hold data.
        idleUntil {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 4000)
            list.findViewHolderForAdapterPosition(0) != null
        }
        // Row 0 is the hub, because hostWithHub registers a single device.
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Opens the hub's menu and picks [action] (tvRenameDevice or tvDeleteDevice); returns the dialog that follows. */
    private fun hubMenu(main: Activity, action: Int): android.app.Dialog {
        // A pause comes before each click, so the tap guard passes and the previous dialog has
        // finished showing. The menu is the latest dialog after the first click. The identity
        // check proves the action opened a new dialog rather than leaving the menu as the latest
        // one.
        pause()
        hubRow(main).findViewById<View>(R.id.btn_registered_device_menu).performClick()
        pause()
        val menu = ShadowDialog.getLatestDialog()
        menu.findViewById<View>(action).performClick()
        pause()
        return ShadowDialog.getLatestDialog().also { assertTrue(it !== menu) }
    }

    @Test
    fun hubIsRenamedAndRemovedFromTheRegisteredDevicesList() {
        hostWithHub()
        val main = mainOnTab(R.string.registered_devices)
        assertTrue(app.getString(R.string.registered_device_hub_name, "ZHub") in AppRun.visibleTexts(main))

        val rename = hubMenu(main, R.id.tvRenameDevice)
        rename.findViewById<EditText>(R.id.edit_inputText).setText("Attic hub")
        rename.findViewById<View>(R.id.btn_rename).performClick()
        val renamed = app.getString(R.string.registered_device_hub_name, "Attic hub")
        idleUntil { renamed in AppRun.visibleTexts(main) }
        // Rename is checked on both sides: the list text must update, and the store's hub record
        // must carry the new name.
        assertEquals("Attic hub", backend.store.hubs.getValue(hubId).get("name").asString)

        hubMenu(main, R.id.tvDeleteDevice).findViewById<View>(R.id.btn_delete).performClick()
        // After deletion the empty-state view start_hardware_bg becomes visible.
        idleUntil { main.findViewById<View>(R.id.start_hardware_bg).visibility == View.VISIBLE }
        assertFalse(backend.store.hubs.containsKey(hubId))
        // zHubId must be present as JSON null. If the key were missing, get would return null and
        // the isJsonNull call would throw instead.
        assertTrue(backend.store.subscriptions.values.single().get("zHubId").isJsonNull)
    }

    @Test
    fun lockPairedFromTheAddDevicesTabIsCreatedUnderTheHub() {
        hostWithHub()
        val main = mainOnTab(R.string.add_new_devices)
        val register = next(main, R.id.doorlock_layout2)
        assertEquals(app.getString(R.string.register_device_title, app.getString(R.string.premo_lock)),
            register.findViewById<android.widget.TextView>(R.id.tv_title).text.toString())
        // The lock flow goes register, naming, lock, batteries, model (where lock2 is picked) and
        // then hub pairing, each step reached with Next or Save.
        val naming = next(register, R.id.btn_next)
        naming.findViewById<View>(R.id.enter_device_name_layout).findViewById<EditText>(R.id.edit_inputText).setText("Front door")
        val lock = next(naming, R.id.btn_save_device)
        val batteries = next(lock, R.id.btn_next)
        val model = next(batteries, R.id.btn_next)
        model.findViewById<View>(R.id.lock2_bg).performClick()
        val hubPairing = next(model, R.id.btn_next)
        // This must come before Activate. Without pairing mode, the pairing screen sends the user
        // back with a failure, as noDeviceJoiningTheHubGoesBackToPairingWithTheFailure shows.
        backend.putInPairingMode(hubId, 2001, "GKDL-8000Z", supportMasterPin = true)
        val pairing = next(hubPairing, R.id.btn_activate)

        // The pairing screen starts MatchActivity by itself and finishes. By then the store holds
        // exactly one device, with the typed name and the hub's id.
        val match = AppRun.open(AppRun.nextScreen())
        assertEquals(MatchActivity::class.java, match.javaClass)
        assertTrue(app.getString(R.string.sensor_hub_pair, app.getString(R.string.premo_lock)) in AppRun.visibleTexts(match))
        val device = backend.store.devices.values.single()
        assertEquals("Front door", device.get("name").asString)
        assertEquals(hubId, device.get("zHubId").asString)
        assertTrue(pairing.isFinishing)
        // the countdown started for the attempt does not report a failure later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70))
        // No screen may start during 70 s of virtual time, so a failure screen started late by the
        // countdown would show up here.
        assertNull(shadowOf(app).nextStartedActivity)
        // With supportMasterPin true, Next on the match screen starts
        // CreateMasterPinCode01Activity. Only the class name of the started intent is compared;
        // that screen is never opened.
        assertEquals(CreateMasterPinCode01Activity::class.java.name, run { tap(match, R.id.btn_next); AppRun.nextScreen().component!!.className })
    }

    @Test
    fun sensorOnAProPlanSkipsTheLockStepsAndReturnsHomePaired() {
        // On this plan, naming is followed directly by hub pairing, with no lock setup steps,
        // which the class assertion below checks.
        hostWithHub("PKG-PRM")
        val main = mainOnTab(R.string.add_new_devices)
        val register = next(main, R.id.smoke_layout)
        val naming = next(register, R.id.btn_next)
        naming.findViewById<View>(R.id.enter_device_name_layout).findViewById<EditText>(R.id.edit_inputText).setText("Kitchen")
        val hubPairing = next(naming, R.id.btn_save_device)
        assertEquals(HubPairingActivity::class.java, hubPairing.javaClass)
        backend.putInPairingMode(hubId, 4000, "HS1SA-Z")
        tap(hubPairing, R.id.btn_activate)
        // The pairing screen is opened but not kept; the screen it starts next is the one Next is
        // tapped on below.
        AppRun.open(AppRun.nextScreen())

        val home = next(AppRun.open(AppRun.nextScreen()), R.id.btn_next)
        assertEquals(MainActivity::class.java, home.javaClass)
        val paired = app.getString(R.string.main_device_paired, app.getString(R.string.smoke_sensor))
        idleUntil { paired in AppRun.visibleTexts(home) }
        // The stored type is the one passed to putInPairingMode above.
        assertEquals(4000, backend.store.devices.values.single().get("type").asInt)

        // the plan holds one smoke sensor: the tile now only tells so
        tap(home, R.id.smoke_layout)
        val inPlan = app.getString(R.string.main_device_in_plan, "PKG-PRM")
        idleUntil { inPlan in AppRun.visibleTexts(home) }
        // The second tap on the tile starts no screen and only shows the in-plan text.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun noDeviceJoiningTheHubGoesBackToPairingWithTheFailure() {
        hostWithHub()
        // Opens the pairing screen directly, with the extras the add-device flow passes, and
        // without putting any hub into pairing mode, so no device joins.
        val pairing = AppRun.open(Intent(app, PairingModeActivity::class.java)
            .putExtra("pairingDevice", app.getString(R.string.premo_lock)).putExtra("deviceName", "Front door").putExtra("selectedItem", 1))

        // By the time open returns, the pairing screen has already started HubPairingActivity and
        // is finishing, and nothing has been written to the store.
        val back = AppRun.nextScreen()
        assertEquals(HubPairingActivity::class.java.name, back.component!!.className)
        assertTrue(pairing.isFinishing)
        assertTrue(backend.store.devices.isEmpty())
        val hubPairing = AppRun.open(back)
        idleUntil { app.getString(R.string.device_pairing_fail) in AppRun.visibleTexts(hubPairing) }
    }

    @Test
    fun sensorPairsWithTheHubOfThePropertyPickedInTheHeader() {
        hostWithHub()
        // A second property with its own hub and a subscription on grantSubscription's default
        // plan. The properties are then fetched again so the header list shows both.
        val birchHub = synchronized(backend.store) {
            val propId = backend.store.newId("prop-")
            backend.store.properties[propId] = jsonOf("id" to propId, "name" to "Birch Flat", "userId" to uid, "secureMode" to 0)
            val id = backend.store.newId("zhub-")
            backend.store.hubs[id] = jsonOf("id" to id, "status" to 1, "modelName" to "Z-Hub", "serialNo" to "ZH7654321",
                "name" to "ZHub 2", "userId" to uid, "propId" to propId, "productImageUrl" to "", "type" to 0, "subsId" to backend.grantSubscription(uid))
            id
        }
        val beforeProps = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== beforeProps }
        val main = mainOnTab(R.string.manage)
        tap(main, R.id.tv_group_select)
        val properties = main.findViewById<RecyclerView>(R.id.list_property)
        // The header list must show both properties. The extra pause lets the tap guard pass
        // before the row click, which does not go through tap.
        idleUntil { properties.childCount == 2 }
        pause()
        (0 until 2).map { properties.getChildAt(it).findViewById<android.widget.TextView>(R.id.tv_property_name) }
            .single { it.text.toString() == "Birch Flat" }.performClick()
        // Choosing the property loads its hubs into CacheStore. Waiting for birchHub there makes
        // sure the pairing below uses that hub.
        idleUntil { CacheStore.getHubs().any { it.id == birchHub } }

        backend.putInPairingMode(birchHub, 4000, "HS1SA-Z")
        AppRun.open(Intent(app, PairingModeActivity::class.java)
            .putExtra("pairingDevice", app.getString(R.string.smoke_sensor)).putExtra("deviceName", "Kitchen").putExtra("selectedItem", 0))
        assertEquals(MatchActivity::class.java.name, AppRun.nextScreen().component!!.className)
        // The new device is filed under the hub of the chosen property, not the first hub.
        assertEquals(birchHub, backend.store.devices.values.single().get("zHubId").asString)
    }

    @Test
    fun lockWithoutMasterPinSupportGetsTheManualGuideInstead() {
        // Needs no backend state. MatchActivity is started straight with a device whose
        // supportMasterPin is false, and its Next button leads to the manual guide instead of PIN
        // creation.
        val lock = com.evsato.premo.sdk.api.model.device.DeviceModel().apply { id = "dev-1"; type = 2002; supportMasterPin = false }
        MatchActivity.startWithDevice(app, app.getString(R.string.premo_lock), lock)
        val guide = next(AppRun.open(AppRun.nextScreen()), R.id.btn_next)
        assertEquals(MasterPinCodeChrisNewActivity::class.java, guide.javaClass)
    }

    @Test
    fun lockMasterPinIsSentOnlyWhenBothEntriesMatch() {
        hostWithHub()
        backend.putInPairingMode(hubId, 2001, "GKDL-8000Z", supportMasterPin = true)
        AppRun.open(Intent(app, PairingModeActivity::class.java)
            .putExtra("pairingDevice", app.getString(R.string.premo_lock)).putExtra("deviceName", "Front door").putExtra("selectedItem", 1))
        val match = AppRun.open(AppRun.nextScreen())
        // Pairing created exactly one device; its key is the id the PIN command is filed under.
        val deviceId = backend.store.devices.keys.single()
        val warning = next(match, R.id.btn_next)
        val pin = next(warning, R.id.btn_understand)

        val save = pin.findViewById<View>(R.id.btn_save)
        fun enter(first: String, second: String) {
            pin.findViewById<View>(R.id.pin_code_layout).findViewById<EditText>(R.id.edit_inputText).setText(first)
            pin.findViewById<View>(R.id.pin_code_confirm_layout).findViewById<EditText>(R.id.edit_inputText).setText(second)
        }
        // A four-digit PIN keeps Save disabled, even though both entries match.
        enter("4829", "4829")
        assertFalse(save.isEnabled)
        // Six digits that differ enable Save. The tap shows the mismatch text and sends no command
        // for the device.
        enter("482913", "482914")
        tap(pin, R.id.btn_save)
        idleUntil { app.getString(R.string.pincode_mismatch) in AppRun.visibleTexts(pin) }
        assertFalse(backend.store.deviceCommands.containsKey(deviceId))

        // Matching six-digit entries send one command with code 3 and the PIN as its only
        // parameter, then move on to the completion screen. Finish on that screen returns to
        // MainActivity.
        enter("482913", "482913")
        tap(pin, R.id.btn_save)
        val complete = AppRun.nextScreen()
        assertEquals(CreateMasterPinCodeCompleteActivity::class.java.name, complete.component!!.className)
        val command = backend.store.deviceCommands.getValue(deviceId)
        assertEquals(3, command.get("cmdCode").asInt)
        assertEquals("482913", command.getAsJsonArray("cmdParams").single().asString)
        assertEquals(MainActivity::class.java.name, next(AppRun.open(complete), R.id.btn_finish).javaClass.name)
    }
}
