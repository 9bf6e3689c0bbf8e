/*
 * Checks the cleaning cancel flow from list to backend. setUp seeds the backend with a signed-in
 * host, a property and one paid cleaning order. The test loads that order through
 * PropertyViewModel into a CleaningHistoryAdapter, taps its cancel and confirms in
 * CancelCleaningDialog. Backend answers arrive on the main looper, so every wait goes through
 * until, which keeps idling it. The order matters: the property list is fetched and the current
 * property set in CacheStore before the history is fetched and shown.
 */
package app.dialog

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cleaning.CleaningHistoryAdapter
import app.data.viewmodel.device.PropertyViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CancelCleaningDialogTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String
    private val propId = "prop-clean"
    private val orderId = "order-clean"

    @Before
    fun setUp() {
        // Nulls CacheStore's private static dbHelper by reflection before initialize, since static
        // fields outlive each test's Robolectric application within the same JVM.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(RuntimeEnvironment.getApplication())
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        // Seeding holds the store's monitor so these writes do not interleave with the backend
        // touching the same maps.
        synchronized(backend.store) {
            val store = backend.store
            store.users[uid] = jsonOf("id" to uid, "name" to "Mia")
            store.properties[propId] = jsonOf("id" to propId, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
            // a paid cleaning of 130 twelve hours ahead, not cancelled yet: a cancel now keeps a fifth of its price
            store.orders[orderId] = jsonOf(
                "orderId" to orderId, "orderTime" to store.now(), "paymentStatus" to 10, "price" to BigDecimal("130"),
                "currency" to "USD", "receiptUrl" to "", "userId" to uid, "propId" to propId, "category" to "CLEANING",
                "productList" to listOf(jsonOf("code" to "CLN-1", "name" to "Basic", "desc1" to "1 room", "qty" to 1)),
                "refundedPrice" to BigDecimal.ZERO, "cancelFee" to BigDecimal.ZERO, "cleaningTime" to store.now() + 12 * 3600
            )
        }
    }

    @After
    fun tearDown() {
        backend.stop()
        // Koin is global; stopping it lets the next test's application start it again, as a second
        // start would fail.
        stopKoin()
    }

    /**
     * Polls done and runs the main looper between tries so posted backend answers are delivered;
     * fails with "no what" after 10 s.
     */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun cancelShowsFeeAndTellsBackend() {
        // PropertyViewModel is a shared object, so its result is cleared first and the wait sees
        // this call's answer rather than one left by an earlier test.
        PropertyViewModel.propertyGetResult.value = null
        PropertyViewModel.fetchPropertyUser(uid)
        until("properties") { PropertyViewModel.propertyGetResult.value != null }
        CacheStore.setCurrentProperty(propId, RuntimeEnvironment.getApplication())
        // the upcoming (paid) appointments, as the cleaning manager lists them
        PropertyViewModel.cleaningHistoryResult.value = null
        PropertyViewModel.fetchCleaningServiceHistory(propId, "10", "0", "10", "false")
        until("history") { PropertyViewModel.cleaningHistoryResult.value != null }

        // The theme is set on the uncreated activity so it is in place before setup runs onCreate
        // and views inflate.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        var cancelled = ""
        val adapter = CleaningHistoryAdapter(activity.supportFragmentManager, object : CleaningHistoryAdapter.CleaningActionListener {
            override fun onMessage(msg: String) {}
            override fun onCancel(cleanId: String) { cancelled = cleanId }
        })
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        list.adapter = adapter
        adapter.addItems(PropertyViewModel.cleaningHistoryResult.value!!.payload!!)
        // Idling after addItems lets the RecyclerView lay out, so position 0, the single seeded
        // order, has a view holder.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_cancel).performClick()
        // the dialog's buttons ignore clicks within a second of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        // Tapping tv_cancel must have shown the dialog under this tag through the activity's
        // fragment manager; the cast fails otherwise.
        val dialog = activity.supportFragmentManager.findFragmentByTag("cancelAppointmentDialogFragment") as CancelCleaningDialog
        val root = dialog.dialog!!.findViewById<TextView>(R.id.btn_cancel).rootView
        // The description carries the fee: 130 / 5 = 26, shown for USD as $26.
        assertEquals(activity.getString(R.string.cancel_appointment_desc, "$26"), root.findViewById<TextView>(R.id.tv_description).text.toString())
        root.findViewById<TextView>(R.id.btn_cancel).performClick()
        until("cancel") { cancelled.isNotEmpty() }

        // onCancel receives the order's id as cleanId.
        assertEquals(orderId, cancelled)
        // The backend has moved paymentStatus from the seeded 10 to 1.
        assertEquals(1, backend.store.orders.getValue(orderId).get("paymentStatus").asInt)
        // the fee shown is the fee kept
        assertEquals(26.0, backend.store.orders.getValue(orderId).get("cancelFee").asDouble, 0.0)
    }
}
