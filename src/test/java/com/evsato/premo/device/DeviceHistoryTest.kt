/*
 * Exercises the history screens of the devices of a host's property. setUp seeds the backend with
 * a property, one hub and six devices of different types, signs the host in, loads the host's
 * properties into the cache and makes one of them current. openEachDeviceHistory opens the home
 * screen, switches to its device tab and taps every listed row to collect the intents of the
 * history screens; open then builds the screen for one class from those intents. Tests report
 * events to the backend before a screen opens. idleUntil and settle advance the main looper while
 * real time passes, because the checks wait on backend answers.
 */
package com.evsato.premo.device

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.DoorLockHistoryAdapter
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.data.type.DoorEventCode
import app.data.type.EventCode
import app.data.type.MotionEventCode
import app.data.type.SensorEventCode
import app.data.type.UnlockType
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.evsato.premo.home.MainActivity
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class DeviceHistoryTest {

    private lateinit var backend: BackendStandIn
    /**
     * A getter, so each use reads the application Robolectric made for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /** device id per device type */
    private val devices = LinkedHashMap<Int, String>()

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        // The host signs in before the cache is reset; its uid becomes the owner of everything
        // seeded below.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("host@example.com", "secret1")
        // Clears the static dbHelper before initialize, so CacheStore opens against this test's
        // application and not against one from an earlier test.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)

        // A host's property with a hub and one device of each kind (as registered through the hub).
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // All seeding happens in one block under the store's lock, and the block's value is the
        // property id.
        val propId = synchronized(backend.store) {
            val s = backend.store
            val propId = s.newId("prop-")
            s.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            val hubId = s.newId("zhub-")
            // The hub's subsId is the value grantSubscription returns, so building the hub also
            // subscribes the host.
            s.hubs[hubId] = jsonOf("id" to hubId, "status" to 1, "modelName" to "Z-Hub", "serialNo" to "SN1", "name" to "Hall hub",
                "userId" to uid, "propId" to propId, "productImageUrl" to "", "subsId" to backend.grantSubscription(uid))
            // Six types, each with its own name; devices is a LinkedHashMap, so it keeps this
            // order.
            for ((type, name) in listOf(2000 to "Front door", 3000 to "Back door", 4000 to "Hall smoke", 5000 to "Hall motion",
                    6000 to "Living climate", 7000 to "Kitchen gas")) {
                val id = s.newId("dev-")
                // Only type 2000 has supportMasterPin true; every device has the same status,
                // tamper and battery values.
                s.devices[id] = jsonOf("id" to id, "modelName" to "", "name" to name, "type" to type, "userId" to uid, "zHubId" to hubId,
                    "note" to "", "multiLinkType" to 0, "statusValue1" to 0, "statusValue2" to 0, "statusValue3" to 0, "statusValue4" to 0,
                    "supportMasterPin" to (type == 2000), "tamperStatus" to 0, "batteryStatus" to 80, "productImageUrl" to "")
                // deviceProperty links each device to the property, and zHubId links it to the
                // hub.
                s.deviceProperty[id] = propId
                devices[type] = id
            }
            propId
        }
        // As after sign-in: the host's properties are in the cache and one of them is current.
        val before = PropertyViewModel.propertyGetResult.value
        // The wait compares the result with the earlier value by identity, so it ends when any new
        // value is posted, even one equal to the old. Only after that is the property made
        // current.
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== before }
        CacheStore.setCurrentProperty(propId, app)
    }

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
    }

    /**
     * Polls done on the test thread. Each round runs 100 ms of looper time and sleeps 10 ms of
     * real time. It fails with "timed out" after 10 s of wall-clock time, not looper time.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /** Runs the main looper until the backend has had no new request for a while. */
    private fun settle() {
        // The start value of -1 forces at least one round. For example, with 4 requests at entry
        // and 6 after the first round, a second round runs; if the count is still 6 after it, the
        // loop ends.
        var seen = -1
        while (seen != backend.requests.size) {
            seen = backend.requests.size
            repeat(3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
        }
    }

    /**
     * Searches the view tree depth-first and collects every view of that type with that id, in
     * child order. A match is not searched any further inside.
     */
    private fun <T : View> views(root: View, type: Class<T>, id: Int): List<T> = when {
        root.id == id && type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type, id) }
        else -> emptyList()
    }

    /**
     * The home screen loads the dashboard (which caches the hub and its devices); its device tab lists
     * them per hub, and tapping each row starts that kind's history screen. The screens started, in row order.
     */
    private fun openEachDeviceHistory(): List<Intent> {
        // Built directly with Robolectric rather than through Screens, so Screens does not track
        // it.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits until the cache holds a hub with all six devices, which means the dashboard load
        // has reached CacheStore.
        idleUntil { CacheStore.getHubs().any { it.deviceList?.size == 6 } }
        // The tabs take a click once a second of uptime has passed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        home.findViewById<View>(R.id.navigation_device_layout).performClick()
        var rows: List<View> = emptyList()
        // The tab can hold one device list per hub. The rows are the attached children of all
        // those lists, and the wait ends when exactly six are laid out.
        idleUntil {
            rows = views(home.window.decorView, RecyclerView::class.java, R.id.list_connected_devices_to_hub)
                .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            rows.size == 6
        }
        // Each row click starts one activity. nextStartedActivity takes it off the shadow's queue,
        // so the list holds one intent per row, in row order.
        return rows.map { row ->
            row.performClick()
            shadowOf(home).nextStartedActivity
        }
    }

    /** Shows the history screen of [type] as the device tab starts it. */
    private fun open(intents: List<Intent>, type: Class<out Activity>): ActivityController<out Activity> =
        Robolectric.buildActivity(type, intents.first { it.component!!.className == type.name }).setup()

    /** Taps [v] once the app's one-second double-click guard has passed. */
    private fun tap(v: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        v.performClick()
    }

    /** The content of the dialog shown under [tag]. */
    private fun dialog(screen: Activity, tag: String): View {
        // Polls until the fragment under the tag exists and its dialog is showing, then returns
        // the decor view of the dialog's window, so lookups reach all of the dialog's content.
        var f: DialogFragment? = null
        idleUntil {
            f = (screen as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment?
            f?.dialog?.isShowing == true
        }
        return f!!.dialog!!.window!!.decorView
    }

    @Test
    fun registeredDevicesOfTheHubOpenTheirHistoryScreens() {
        // Compared as sets, so row order is not checked; the six rows must still cover all six
        // classes.
        val started = openEachDeviceHistory().map { it.component!!.className }.toSet()
        assertEquals(
            setOf(DoorLockHistoryActivity::class.java, DoorSensorHistoryActivity::class.java, SmokeSensorHistoryActivity::class.java,
                MotionSensorHistoryActivity::class.java, EnvironmentSensorHistoryActivity::class.java, GasSensorHistoryActivity::class.java)
                .map { it.name }.toSet(),
            started
        )
    }

    @Test
    fun eachHistoryScreenShowsTheEventsOfItsKind() {
        // One event per device. The optional last argument is the text the test later looks for on
        // that device's screen.
        backend.reportEvent(devices.getValue(2000), UnlockType.UNLOCK_WITH_GUEST_PIN.value, "Ana Lee")
        backend.reportEvent(devices.getValue(3000), DoorEventCode.SECURE_OPENDED.value)
        backend.reportEvent(devices.getValue(4000), EventCode.SMOKE_DETECTED.value)
        backend.reportEvent(devices.getValue(5000), MotionEventCode.MOTION_DETECTED.value)
        backend.reportEvent(devices.getValue(6000), SensorEventCode.TEMPERATURE_UPDATED.value, "23.5°C")
        backend.reportEvent(devices.getValue(7000), SensorEventCode.GAS_DETECTED.value)
        // Each screen class maps to the text that shows its event arrived. The other values in the
        // map are texts that must not appear on that screen.
        val expected = mapOf(
            DoorLockHistoryActivity::class.java to "Ana Lee",
            DoorSensorHistoryActivity::class.java to app.getString(R.string.opened),
            SmokeSensorHistoryActivity::class.java to app.getString(R.string.smoke_detected),
            MotionSensorHistoryActivity::class.java to app.getString(R.string.motion_detected),
            EnvironmentSensorHistoryActivity::class.java to "23.5°C",
            GasSensorHistoryActivity::class.java to app.getString(R.string.gas_detected)
        )
        // The intents are collected once and reused for all six screens.
        val intents = openEachDeviceHistory()
        for ((type, topic) in expected) {
            val controller = open(intents, type)
            val screen = controller.get()
            idleUntil { AppRun.visibleTexts(screen).contains(topic) }
            // Each screen asks only for its own kind's page.
            assertTrue(AppRun.visibleTexts(screen).none { it in expected.values && it != topic })
            // back to the device list, as the screen's back button does, once its next-page request is answered
            settle()
            // Pause, stop and destroy in lifecycle order, before the next screen opens.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun lockHistoryPagesByTenOnScrollAndReloadsOnPull() {
        val lock = devices.getValue(2000)
        // Twelve unlocks, two more than the first page of ten that the wait below expects.
        for (i in 1..12) backend.reportEvent(lock, UnlockType.UNLOCK_WITH_GUEST_PIN.value, "Guest $i")
        val screen = open(openEachDeviceHistory(), DoorLockHistoryActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.doorlock_recycler_view)
        val adapter = list.adapter as DoorLockHistoryAdapter
        // data1 holds the name each event was reported with.
        fun names() = (0 until adapter.itemCount).map { adapter.getItem(it).data1 }
        idleUntil { adapter.itemCount == 10 }
        // scrolled to the last row, the next page is asked for
        list.scrollToPosition(9)
        idleUntil { adapter.itemCount == 12 }
        // Compared as sets, so the order within the twelve is not checked.
        assertEquals((1..12).map { "Guest $it" }.toSet(), names().toSet())

        backend.reportEvent(lock, UnlockType.UNLOCK_WITH_GUEST_PIN.value, "Guest 13")
        // a second after the others, so it is the newest row rather than one of a tie that pages after them
        synchronized(backend.store) { backend.store.sensorHistory.last().addProperty("eventTime", backend.store.now() + 1) }
        (screen as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { "Guest 13" in names() }
        // After the refresh the newest name is present and no name appears twice, so the reload
        // did not append to the pages already held.
        assertEquals(names().size, names().toSet().size)
    }

    @Test
    fun lockUnlocksStayShownWhenScrolledPagedPastAHiddenRowAndRefreshed() {
        val lock = devices.getValue(2000)
        // newest first: "locked" events at rows 2 and 9 (page 1's last row) and 12, 14, 16, 17
        val locked = setOf(2, 9, 12, 14, 16, 17)
        // The rows in the locked set are lockings; every other row is a guest-PIN unlock named
        // after its index.
        for (row in 0 until 18) backend.reportEvent(lock, if (row in locked) UnlockType.LOCKED.value else UnlockType.UNLOCK_WITH_GUEST_PIN.value, "Row $row")
        val t = System.currentTimeMillis() / 1000
        // Event i gets the time t − i, so the first event reported is the newest. For example, row
        // 9 has t − 9 and is the last row of page one.
        synchronized(backend.store) { backend.store.sensorHistory.forEachIndexed { i, event -> event.addProperty("eventTime", t - i) } }
        val screen = open(openEachDeviceHistory(), DoorLockHistoryActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.doorlock_recycler_view)
        val adapter = list.adapter as DoorLockHistoryAdapter
        // every row on screen is shown exactly when its event is an unlock
        fun rowsFollowTheirCodes() = (0 until list.childCount).map { list.getChildAt(it) }.forEach { row ->
            val item = adapter.getItem(list.getChildAdapterPosition(row))
            // For each attached row, wholeLayout must be visible exactly when the event code is
            // not LOCKED; data1 names the row in a failure message.
            assertEquals(item.data1, item.eventCode != UnlockType.LOCKED.value, row.findViewById<View>(R.id.wholeLayout).visibility == View.VISIBLE)
        }
        // Page one holds ten rows, and scrolling to its last row must bring the total to all
        // eighteen.
        idleUntil { adapter.itemCount == 10 }
        list.scrollToPosition(9)
        idleUntil { adapter.itemCount == 18 }
        // down to the end and back up to the top
        for (dy in List(10) { 60 } + List(25) { -60 }) {
            // Ten steps of 60 px down, then twenty-five back up, so the list ends at the top.
            // Every row on screen is checked after each step, so a recycled row that kept its old
            // visibility shows up.
            list.scrollBy(0, dy)
            shadowOf(Looper.getMainLooper()).idle()
            rowsFollowTheirCodes()
        }

        // Newest gets t + 1, later than every seeded time, so after the refresh it must be row 0.
        // The rows at the top are then checked again.
        backend.reportEvent(lock, UnlockType.UNLOCK_WITH_GUEST_PIN.value, "Newest")
        synchronized(backend.store) { backend.store.sensorHistory.last().addProperty("eventTime", t + 1) }
        (screen as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleUntil { adapter.itemCount > 0 && adapter.getItem(0).data1 == "Newest" }
        list.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        rowsFollowTheirCodes()
    }

    @Test
    fun lockRenamedAndItsMasterPinChangedFromItsHistoryScreen() {
        val lock = devices.getValue(2000)
        val screen = open(openEachDeviceHistory(), DoorLockHistoryActivity::class.java).get()

        // Opens the detail dialog, then the rename dialog, and waits until both the store's device
        // name and the success text have changed.
        tap(screen.findViewById(R.id.detail_doorlock_btn))
        tap(dialog(screen, "doorlockDetailDialogFragment").findViewById(R.id.tv_rename_device))
        val rename = dialog(screen, "deviceRenameDialogFragment")
        rename.findViewById<EditText>(R.id.edit_inputText).setText("Main door")
        tap(rename.findViewById(R.id.btn_rename))
        idleUntil { backend.store.devices.getValue(lock).get("name").asString == "Main door" }
        idleUntil { app.getString(R.string.device_rename_success) in AppRun.visibleTexts(screen) }

        // a weak PIN is refused on the phone; a strong one is sent to the lock
        for (pin in listOf("1234", "24680")) {
            tap(screen.findViewById(R.id.detail_doorlock_btn))
            tap(dialog(screen, "doorlockDetailDialogFragment").findViewById(R.id.tv_change_master_pincode))
            val pinDialog = dialog(screen, "setNewMasterPinCodeDialogFragment")
            // Both the PIN layout and the confirmation layout contain an edit_inputText, so each
            // field is found inside its own layout.
            pinDialog.findViewById<View>(R.id.pin_code_layout).findViewById<EditText>(R.id.edit_inputText).setText(pin)
            pinDialog.findViewById<View>(R.id.pin_code_confirm_layout).findViewById<EditText>(R.id.edit_inputText).setText(pin)
            tap(pinDialog.findViewById(R.id.btn_save))
            // After the weak PIN the error text shows, and no command is stored for the lock.
            if (pin == "1234") {
                idleUntil { app.getString(R.string.master_pincode_set_error) in AppRun.visibleTexts(screen) }
                assertFalse(backend.store.deviceCommands.containsKey(lock))
            }
        }
        // The strong PIN becomes a stored device command whose first parameter is the PIN as
        // typed.
        idleUntil { backend.store.deviceCommands.containsKey(lock) }
        val command = backend.store.deviceCommands.getValue(lock)
        assertEquals(3, command.get("cmdCode").asInt)
        assertEquals("24680", command.getAsJsonArray("cmdParams")[0].asString)
    }

    @Test
    fun removedLockLeavesTheBackendAndItsResetStepsShow() {
        val lock = devices.getValue(2000)
        val screen = open(openEachDeviceHistory(), DoorLockHistoryActivity::class.java).get()

        // Detail, then delete, then confirm. The removal dialog opens only after the backend
        // answers, and after that the device is gone from the store.
        tap(screen.findViewById(R.id.detail_doorlock_btn))
        tap(dialog(screen, "doorlockDetailDialogFragment").findViewById(R.id.tv_delete_device))
        tap(dialog(screen, "lockDeleteDialogFragment").findViewById(R.id.btn_delete))
        // the removal instructions follow the backend's answer
        dialog(screen, "removeDeviceDialogFragment")
        assertFalse(backend.store.devices.containsKey(lock))
    }

    @Test
    fun lockRowsFollowTheirEventCodeAndAnEmptyHistoryShowsTheNotice() {
        val lock = devices.getValue(2000)
        // Three events in report order: a master-PIN unlock with a name, a cleaner unlock with no
        // text, and a locking.
        backend.reportEvent(lock, UnlockType.UNLOCK_WITH_MASTER_PIN.value, "Host")
        backend.reportEvent(lock, UnlockType.CLEANER_UNLOCKED.value)
        backend.reportEvent(lock, UnlockType.LOCKED.value)
        val intents = openEachDeviceHistory()
        val controller = open(intents, DoorLockHistoryActivity::class.java)
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.doorlock_recycler_view)
        // The adapter holds all three items even though the locking row is hidden, so the hiding
        // happens in the row view.
        idleUntil { list.adapter!!.itemCount == 3 }
        val texts = AppRun.visibleTexts(screen)
        assertTrue(texts.contains("Host") && texts.contains(app.getString(R.string.cleaning_service)))
        // The master-PIN row shows a text that starts with the master_pin string followed by " |
        // ".
        assertTrue(texts.any { it.startsWith(app.getString(R.string.master_pin) + " | ") })
        // a locking is no unlock: its row is hidden
        list.scrollToPosition(2)
        shadowOf(Looper.getMainLooper()).idle()
        // findViewHolderForAdapterPosition needs row 2 to be laid out, which is why the scroll and
        // the idle come first.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.wholeLayout).visibility)
        // settle lets the screen's pending requests finish before it is destroyed and the sensor
        // screen is built from the same intents.
        settle()
        controller.pause().stop().destroy()

        // the door sensor has no events
        val sensor = open(intents, DoorSensorHistoryActivity::class.java).get()
        // The door sensor has no events, so the empty notice becomes visible.
        idleUntil { sensor.findViewById<View>(R.id.empty_layout).visibility == View.VISIBLE }
    }
}
