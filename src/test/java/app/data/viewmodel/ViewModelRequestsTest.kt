/*
 * Runs the app's view-model singletons against a local test backend under Robolectric and checks
 * that each request's answer, or a forced server error, reaches the matching LiveData. Each test
 * sets the target LiveData to null, starts one request, then pumps the main looper through
 * awaitValue until a value appears, so a value left from an earlier test cannot end the wait.
 * setUp starts a new backend and signs in through FirebaseAuth to learn the uid used as owner id.
 * Records the app does not create itself, such as properties and hubs, are written straight into
 * backend.store.
 */
package app.data.viewmodel

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.database.CacheStore
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.data.type.ApiAction
import app.data.type.ResultCode
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.viewmodel.device.ZHubViewModel
import com.evsato.premo.sdk.api.model.device.body.DeviceCreateBodyModel
import com.evsato.premo.sdk.api.model.listing.AirbnbSynchronizeListingBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.zhub.body.ZHubCreateBodyModel
import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.koin.core.context.stopKoin
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import standin.backend.jsonOf

@RunWith(RobolectricTestRunner::class)
class ViewModelRequestsTest {

    private lateinit var backend: BackendStandIn
    /**
     * Firebase uid of the signed-in host, used as userId both in request bodies and in records put
     * into the backend's store.
     */
    private lateinit var uid: String

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        // currentUser is read right after the call without waiting on the returned Task, so
        // sign-in must already have set the user here; otherwise the !! throws.
        uid = auth.currentUser!!.uid
    }

    @After
    fun tearDown() {
        backend.stop()
        // Clears the global Koin context, so a start in the next test does not find one already
        // running.
        stopKoin()
    }

    /** Runs the main looper until the request's answer reaches [live]. */
    private fun <T> awaitValue(live: LiveData<T>): T {
        // Waits at most 10 seconds of wall time; after that check throws "no value arrived"
        // instead of hanging the test.
        val end = System.currentTimeMillis() + 10_000
        // Null means no answer yet, so a request whose answer is itself null could never end this
        // loop and would time out.
        while (live.value == null) {
            check(System.currentTimeMillis() < end) { "no value arrived" }
            // Each pass runs whatever the request has posted to the main looper, then sleeps 5 ms
            // to give the background request time before the next pass.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return live.value!!
    }

    /**
     * Sets the value to null at once on the test thread; it must run before the request starts, or
     * an old value would end awaitValue immediately.
     */
    private fun <T> cleared(live: MutableLiveData<T>): MutableLiveData<T> = live.apply { value = null }

    private fun createHost() {
        cleared(UserViewModel.createUserResult)
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        awaitValue(UserViewModel.createUserResult)
    }

    /**
     * The write is synchronized on backend.store so it cannot interleave with a request reading or
     * writing the same store; userId ties the new property to the signed-in host.
     */
    private fun createProperty(): String = synchronized(backend.store) {
        val id = backend.store.newId("prop-")
        backend.store.properties[id] = jsonOf("id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0)
        id
    }

    @Test
    fun userCreatedAtBackendReachesCreateUserResult() {
        createHost()
        val response = UserViewModel.createUserResult.value!!
        assertEquals(ResultCode.SUCCESS.value, response.result.code)
        assertEquals("Mia", response.payload!!.name)
        // getValue throws if no user was stored under uid, so this also proves the new record is
        // keyed by the signed-in identity.
        assertEquals("Mia", backend.store.users.getValue(uid).get("name").asString)
    }

    @Test
    fun serverErrorReachesUserFailureResult() {
        cleared(UserViewModel.failureResult)
        // The forced status is expected back unchanged in failure.statusCode, and apiType names
        // which call failed.
        backend.failNextRequest(500)
        UserViewModel.getUser()
        val failure = awaitValue(UserViewModel.failureResult)
        assertEquals(ApiAction.GET_USER, failure.apiType)
        assertEquals(500, failure.statusCode)
    }

    /** A host whose property the app has fetched and chosen as the current one. */
    private fun hostWithCurrentProperty(): String {
        createHost()
        val propId = createProperty()
        val context = RuntimeEnvironment.getApplication()
        // CacheStore must be initialized before the fetch's answer is cached and before a current
        // property is chosen.
        CacheStore.initialize(context)
        cleared(PropertyViewModel.propertyGetResult)
        PropertyViewModel.fetchPropertyUser(uid)
        awaitValue(PropertyViewModel.propertyGetResult)
        // Runs only after the fetch has answered, so the property list it chooses from is already
        // cached.
        CacheStore.setCurrentProperty(propId, context)
        return propId
    }

    @Test
    fun propertyListReachesPropertyGetResultAndCache() {
        val propId = hostWithCurrentProperty()
        // Exactly one id comes back: the property createProperty put into the store.
        assertEquals(listOf(propId), PropertyViewModel.propertyGetResult.value!!.payload!!.map { it.id })
        assertEquals("Sea house", CacheStore.getCurrentProperty(RuntimeEnvironment.getApplication()).name)
    }

    @Test
    fun serverErrorReachesPropertyFailureResult() {
        cleared(PropertyViewModel.responseFailedResult)
        backend.failNextRequest(503)
        PropertyViewModel.fetchSensorHistory("prop-1", "3", "0", "10")
        val failure = awaitValue(PropertyViewModel.responseFailedResult)
        assertEquals(ApiAction.GET_SENSOR_HISTORY, failure.apiType)
        assertEquals(503, failure.statusCode)
    }

    @Test
    fun airbnbSyncGoesWithoutTokens() {
        createHost()
        // signed in as this host, the app syncs for the host its body names: only a call without
        // tokens lets the stand-in take the body's hostId
        backend.store.users["other-host"] = jsonOf("id" to "other-host", "name" to "Ben")
        // Gives that listing account one listing, which the sync below must return.
        backend.addAirbnbListing("ben@airbnb.example", "Loft", 37.5, 127.0)
        cleared(PropertyViewModel.synchronizeListResult)
        PropertyViewModel.synchronizeAirbnbListing(AirbnbSynchronizeListingBodyModel().apply {
            hostId = "other-host"; airBnBAccessToken = "tok-1"; airBnBAccount = "ben@airbnb.example"
        })
        val response = awaitValue(PropertyViewModel.synchronizeListResult)
        assertEquals(ResultCode.SUCCESS.value, response.result.code)
        assertEquals(listOf("Loft"), response.payload!!.map { it.name })
    }

    @Test
    fun hubOnPaidPlanReachesCreateZHub() {
        val propId = hostWithCurrentProperty()
        // The subscription granted to the host is passed as the hub's subsId.
        val subsId = backend.grantSubscription(uid)
        cleared(ZHubViewModel.createZHub)
        ZHubViewModel.createZHub(ZHubCreateBodyModel().apply {
            userId = uid; serialNo = "ZH0000001"; name = "ZHub"; this.propId = propId; this.subsId = subsId
        })
        val response = awaitValue(ZHubViewModel.createZHub)
        assertEquals(ResultCode.SUCCESS.value, response.result.code)
        // The stored hub is looked up by the id in the reply and must carry the current property's
        // id.
        assertEquals(propId, backend.store.hubs.getValue(response.payload!!.id).get("propId").asString)
    }

    @Test
    fun serverErrorReachesZHubFailure() {
        cleared(ZHubViewModel.failure)
        backend.failNextRequest(500)
        ZHubViewModel.fetchZHub("prop-1")
        assertEquals(ApiAction.GET_Z_HUB, awaitValue(ZHubViewModel.failure).apiType)
    }

    @Test
    fun deviceReachesCreateResponse() {
        createHost()
        val propId = createProperty()
        // The hub is written straight into the store, owned by the host on the new property, and
        // then put into pairing mode before the device is created on it.
        backend.store.hubs["hub-1"] = jsonOf("id" to "hub-1", "userId" to uid, "propId" to propId)
        backend.putInPairingMode("hub-1", 3000, "HS1DS-Z")
        cleared(DeviceRepository.createResponse)
        DeviceRepository.createDevice(DeviceCreateBodyModel().apply { userId = uid; zHubId = "hub-1"; this.propId = propId; name = "Door" })
        val device = awaitValue(DeviceRepository.createResponse).payload!!
        assertEquals("Door", device.name)
        // deviceProperty maps the new device's id to its property, showing the device was tied to
        // the propId given in the body.
        assertEquals(propId, backend.store.deviceProperty[device.id])
    }

    @Test
    fun serverErrorReachesDeviceFailure() {
        cleared(DeviceRepository.failure)
        backend.failNextRequest(500)
        // Only the action the failure names is checked, not its status.
        DeviceRepository.getDevice(uid)
        assertEquals(ApiAction.GET_DEVICE, awaitValue(DeviceRepository.failure).apiType)
    }
}
