package com.evsato.premo.manage.cleaning

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.type.OrderStatus
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.JsonArray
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

@RunWith(RobolectricTestRunner::class)
class CleaningManagerActivityTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String
    private lateinit var propId: String

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
        val app = RuntimeEnvironment.getApplication()
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.init(app)
        UserViewModel.createUserResult.value = null
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value != null }
        propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf(
                "id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0, "gpsCoordinate" to "37.5 127.0"
            )
            id
        }
        PropertyViewModel.propertyGetResult.value = null
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value != null }
        CacheStore.setCurrentProperty(propId, app)
    }

    @After
    fun tearDown() {
        // the view models outlive the screens: closing them drops their observers
        screens.forEach { it.pause().stop().destroy() }
        stopKoin()
        backend.stop()
    }

    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    private fun <T : android.app.Activity> open(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    /** A tap, a while after the last one (the screens ignore taps within a second of another). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /** A cleaning order of the property in the given state, [days] from now. */
    private fun order(name: String, status: OrderStatus, days: Int) = synchronized(backend.store) {
        val id = backend.store.newId("order-")
        backend.store.orders[id] = jsonOf(
            "orderId" to id, "orderTime" to backend.store.now(), "paymentStatus" to status.value, "price" to 40,
            "currency" to "USD", "receiptUrl" to "", "userId" to uid, "propId" to propId, "category" to "CLN",
            "refundedPrice" to 0, "cancelFee" to 0, "cleaningTime" to backend.store.now() + days * 86400L,
            "productList" to JsonArray().apply { add(jsonOf("code" to "CLN-STD-1", "name" to name, "desc1" to "", "qty" to 1, "price" to 40)) }
        )
    }

    private fun names(list: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.apart_size).text.toString() }
    }

    @Test
    fun upcomingListIsPagedAndCompletedListFiltered() {
        for (i in 1..12) order("Upcoming $i", if (i % 2 == 0) OrderStatus.PAID else OrderStatus.CLEANING, i)
        order("Done", OrderStatus.CLEANING_COMPLETE, -3)
        order("Called off", OrderStatus.REFUNDED, 5)

        val activity = open(CleaningManagerActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.list_cleaning_appointment)
        idleUntil { list.adapter!!.itemCount >= 10 }
        // the next page comes when the last row shows
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idleUntil { list.adapter!!.itemCount == 12 }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(12, list.adapter!!.itemCount)

        tap(activity.findViewById<View>(R.id.completed_category))
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Done"), names(list))
    }
}
