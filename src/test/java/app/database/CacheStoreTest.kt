/*
 * Checks that CacheStore, the app's local cache, gives back what was saved into it: the signed-in
 * user, properties and the chosen current one, hubs with devices and subscription, host and guest
 * dashboards, guest reservations, and alerts read back by type. Before each test openStore clears
 * CacheStore's static dbHelper by reflection, so initialize opens a database for the new
 * Robolectric application, and then clears guest data. Tests build models with small factory
 * methods whose fields derive from the id they are given, write them through CacheStore setters
 * and read single fields back, so each read shows which record came back. The last test checks
 * that clear() removes all of them.
 */
package app.database

import android.app.Application
import app.data.type.EventType
import app.data.type.UserRole
import app.ui.util.AppPreferences
import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.guest.GuestDashboardModel
import com.evsato.premo.sdk.api.model.guest.GuestModel
import com.evsato.premo.sdk.api.model.guestreservation.GuestReservationModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import com.evsato.premo.sdk.api.model.user.UserModel
import com.evsato.premo.sdk.api.model.user.subscription.SubscriptionModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CacheStoreTest {

    private lateinit var app: Application

    @Before
    fun openStore() {
        app = RuntimeEnvironment.getApplication()
        // The store keeps its helper for the whole process; each test gets a new application.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        // Guest data is emptied first, so checks such as hasGuestReservations() being false start
        // from no guests.
        CacheStore.clearGuests()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Both flags are set true, so the has... getters read true only if the saved user carried
     * them.
     */
    private fun host() = UserModel().apply {
        id = "u1"; account = "host@example.com"; name = "Host"
        lastUserType = UserRole.HOST.value; hasSubscription = true; hasAirBnBAccessToken = true
    }

    private fun localInfo(place: String) = PropertyLocalInformationModel().apply { googlePlaceId = place; name = "Cafe $place" }

    /**
     * Fields derive from pid, so a read value shows which property came back: property("p2") has
     * name "House p2", wifiSsid "net-p2" and one place "g-p2".
     */
    private fun property(pid: String) = PropertyModel().apply {
        id = pid; name = "House $pid"; userId = "u1"; wifiSsid = "net-$pid"
        locationInfoList = arrayListOf(localInfo("g-$pid"))
    }

    /**
     * Sets no propId; the hub carries device d1 that supports a master pin and subscription s1 on
     * hub "h-<pid>".
     */
    private fun hub(pid: String) = ZHubModel().apply {
        id = "h-$pid"; name = "ZHub"; userId = "u1"
        deviceList = arrayListOf(DeviceModel().apply { id = "d1"; name = "Front door"; supportMasterPin = true })
        subscription = SubscriptionModel().apply { subsId = "s1"; zHubId = "h-$pid"; prodCode = "PKG-PRM" }
    }

    /**
     * alertTitle is the type's name and propId is always "p2"; seq identifies each alert in
     * assertions.
     */
    private fun alert(seq: Long, type: EventType, time: Long) = PropertyAlertHistoryModel().apply {
        this.seq = seq; alertType = type.value; propId = "p2"; createTime = time; alertTitle = type.name
    }

    /**
     * Every field derives from rid: reservation("r2") is user "guest-r2", stay "Stay r2", place
     * "g-r2", checking in at 100 and out at 200.
     */
    private fun reservation(rid: String) = GuestReservationModel().apply {
        reservId = rid; userId = "guest-$rid"; propName = "Stay $rid"; checkIn = 100; checkOut = 200
        localInfoList = arrayListOf(localInfo("g-$rid"))
    }

    @Test
    fun signedInHostReadsBack() {
        CacheStore.setUserModel(host())

        // The !! fails the test if no user was saved.
        val user = CacheStore.getCurrentUser()!!
        assertEquals("host@example.com", user.account)
        assertEquals(UserRole.HOST.value, user.lastUserType)
        assertTrue(CacheStore.hasSubscription())
        assertTrue(CacheStore.hasAirBnBAccessToken())
        // No reservation was saved, so this must be false.
        assertFalse(CacheStore.hasGuestReservations())
    }

    @Test
    fun currentPropertyWithHubAndDevices() {
        CacheStore.setPropertyList(arrayListOf(property("p1"), property("p2")))
        CacheStore.setCurrentProperty("p2", app)
        CacheStore.saveZHubsForProp("p2", arrayListOf(hub("p2")))

        // The choice is kept in preferences, so a fresh read finds it.
        assertEquals("p2", AppPreferences.getInstance(app).currentPropertyId)
        // The id from preferences is looked up among the saved list: p2, not p1, shown by wifiSsid
        // "net-p2" and place "g-p2".
        val current = CacheStore.getCurrentProperty(app)
        assertEquals("net-p2", current.wifiSsid)
        assertEquals("g-p2", current.locationInfoList[0].googlePlaceId)

        // single() fails unless exactly one hub is stored.
        val hub = CacheStore.getHubs().single()
        // hub("p2") sets no propId, so this value comes from the id saveZHubsForProp was given.
        assertEquals("p2", hub.propId)
        assertEquals("Front door", hub.deviceList!!.single().name)
        assertTrue(hub.deviceList!!.single().supportMasterPin)
        assertEquals("PKG-PRM", hub.subscription.prodCode)
    }

    @Test
    fun hostDashboardReadsBack() {
        val fetched = PropertyDashboardModel().apply {
            property = property("p2")
            zHub = hub("p2")
            deviceStatusList = arrayListOf(DeviceModel().apply { id = "d1"; batteryStatus = 80 })
            alertList = arrayListOf(alert(5, EventType.PIR_SENSOR_DETECTED_SECURITY, 50))
            currentReservedGuest = PropertyReservationModel().apply { reservId = "now"; propId = "p2"; guestFirstName = "Ann" }
            nextReservedGuest = arrayListOf(PropertyReservationModel().apply { reservId = "later"; propId = "p2" })
        }
        // Saved under the property id and rebuilt from it; each assertion below checks one part:
        // property with its place, current and next guests, device status, hub with devices and
        // subscription, and alerts.
        CacheStore.saveDashboard("p2", fetched)

        val dashboard = CacheStore.buildDashboard("p2")
        assertEquals("House p2", dashboard.property!!.name)
        assertEquals("g-p2", dashboard.property!!.locationInfoList.single().googlePlaceId)
        assertEquals("Ann", dashboard.currentReservedGuest!!.guestFirstName)
        assertEquals("later", dashboard.nextReservedGuest!!.single().reservId)
        assertEquals(80, dashboard.deviceStatusList!!.single().batteryStatus)
        assertEquals("Front door", dashboard.zHub!!.deviceList!!.single().name)
        assertEquals("s1", dashboard.zHub!!.subscription.subsId)
        assertEquals(5L, dashboard.alertList!!.single().seq)
    }

    @Test
    fun dashboardWithNoGuestsStaysWithoutGuestsWhenSaved() {
        val fetched = PropertyDashboardModel().apply {
            property = property("p2")
            zHub = hub("p2")
            // An empty upcoming list, and no current guest is set at all.
            nextReservedGuest = arrayListOf()
        }
        CacheStore.saveDashboard("p2", fetched)

        // The fetched dashboard also feeds the upcoming-guests list: no blank guest is added to it.
        assertEquals(0, fetched.nextReservedGuest!!.size)
        // Read back, nobody is staying, so the host's no-guest check (activationCode == null) holds.
        val dashboard = CacheStore.buildDashboard("p2")
        // The !! means buildDashboard returns a guest object here although none was saved.
        assertNull(dashboard.currentReservedGuest!!.activationCode)
        assertTrue(dashboard.nextReservedGuest!!.isEmpty())
    }

    @Test
    fun guestReservationChosenAndItsDashboard() {
        CacheStore.setGuestReservationList(arrayListOf(reservation("r1"), reservation("r2")))
        // Chooses r2 of the two, so the current reservation below must be r2, not the first in the
        // list.
        CacheStore.saveReservId("r2", app)
        CacheStore.setGuestModel(GuestModel().apply { userId = "u1"; reservId = "r2" })
        val guestDashboard = GuestDashboardModel().apply {
            checkIn = 100; checkOut = 200
            alertList = arrayListOf(alert(7, EventType.GAS_DETECTED_EMERGENCY, 150))
        }
        // The guest dashboard is keyed by the reservation id r2.
        CacheStore.saveDashboard("r2", guestDashboard)

        assertTrue(CacheStore.hasGuestReservations())
        // Found as "Stay r2" with place "g-r2", the fields reservation("r2") set.
        val current = CacheStore.getCurrentReservation(app)
        assertEquals("Stay r2", current.propName)
        assertEquals("g-r2", current.localInfoList!![0].googlePlaceId)
        assertEquals("r2", CacheStore.currentGuest!!.reservId)
        val dashboard = CacheStore.loadDashboard("r2")
        // checkOut was set to 200 and reads back as a Long.
        assertEquals(200L, dashboard.checkOut)
        assertEquals(7L, dashboard.alertList!!.single().seq)
    }

    @Test
    fun dashboardAlertTilesReadTheirOwnType() {
        // One alert of each of four types, seq 1 to 4, with rising times; each reader below must
        // pick only its own type.
        CacheStore.setAlertList(arrayListOf(
            alert(1, EventType.SMOKE_DETECTED_EMERGENCY, 10),
            alert(2, EventType.GAS_DETECTED_EMERGENCY, 20),
            alert(3, EventType.CONTACT_SENSOR_OPENED_SECURITY, 30),
            alert(4, EventType.DOOR_LOCK_UNLOCKED_SECURITY, 40)))

        assertFalse(CacheStore.isHubListEmpty())
        // The smoke alert (seq 1) is what getPendingAlertHistory and getSubAlertList return.
        assertEquals(1L, CacheStore.getPendingAlertHistory()!!.seq)
        assertEquals(1L, CacheStore.getSubAlertList().single().seq)
        assertFalse(CacheStore.isGuestAlertListEmpty())
        // The gas alert (seq 2) is what getLastAlertHistory and getGuestAlertHistories return.
        assertEquals(2L, CacheStore.getLastAlertHistory()!!.seq)
        assertEquals(2L, CacheStore.getGuestAlertHistories().single().seq)
        assertFalse(CacheStore.isAlertListEmpty())
        // Of the two security alerts, seq 3 and 4, this returns seq 4, the later one in both seq
        // and time.
        assertEquals(4L, CacheStore.getFirstAlertHistory()!!.seq)
        // Sorted first, since the order of the list is not checked.
        assertEquals(listOf(3L, 4L), CacheStore.getAlertHistory2().map { it.seq }.sorted())

        // getAlertHistory3 is empty after clearGasAlerts while the smoke list keeps its one alert.
        CacheStore.clearGasAlerts()
        assertTrue(CacheStore.getAlertHistory3().isEmpty())
        assertEquals(1, CacheStore.getSmokeAlertList().size)
    }

    @Test
    fun clearLeavesNothingOfTheSignedInUser() {
        CacheStore.setUserModel(host())
        CacheStore.setPropertyList(arrayListOf(property("p2")))
        CacheStore.saveZHubsForProp("p2", arrayListOf(hub("p2")))
        CacheStore.setAlertList(arrayListOf(alert(1, EventType.SMOKE_DETECTED_EMERGENCY, 10)))
        CacheStore.setGuestReservationList(arrayListOf(reservation("r1")))
        CacheStore.setGuestModel(GuestModel().apply { userId = "u1"; reservId = "r1" })

        // Must remove each kind written above: user, properties, hubs, alerts, reservations and
        // guest.
        CacheStore.clear()

        assertNull(CacheStore.currentUser)
        assertFalse(CacheStore.hasProperties())
        assertTrue(CacheStore.getHubs().isEmpty())
        assertTrue(CacheStore.getSmokeAlertList().isEmpty())
        assertFalse(CacheStore.hasGuestReservations())
        assertNull(CacheStore.currentGuest)
    }
}
