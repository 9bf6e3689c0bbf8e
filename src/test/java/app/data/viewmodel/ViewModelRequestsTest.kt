package app.data.viewmodel

import android.os.Looper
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
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.backend.BackendStandIn
import standin.backend.deviceInPairingRange
import standin.backend.extra
import standin.backend.jsonOf
import standin.backend.airbnbAccount

@RunWith(RobolectricTestRunner::class)
class ViewModelRequestsTest {

    private lateinit var backend: BackendStandIn
    private lateinit var uid: String

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        uid = auth.currentUser!!.uid
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /** Runs the main looper until the request's answer reaches [live]. */
    private fun <T> awaitValue(live: LiveData<T>): T {
        val end = System.currentTimeMillis() + 10_000
        while (live.value == null) {
            check(System.currentTimeMillis() < end) { "no value arrived" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return live.value!!
    }

    private fun <T> cleared(live: MutableLiveData<T>): MutableLiveData<T> = live.apply { value = null }

    private fun createHost() {
        cleared(UserViewModel.createUserResult)
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        awaitValue(UserViewModel.createUserResult)
    }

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
        assertEquals("Mia", backend.store.users.getValue(uid).get("name").asString)
    }

    @Test
    fun serverErrorReachesUserFailureResult() {
        cleared(UserViewModel.failureResult)
        backend.failNextRequest(500)
        UserViewModel.getUser()
        val failure = awaitValue(UserViewModel.failureResult)
        assertEquals(ApiAction.GET_USER, failure.apiType)
        assertEquals(500, failure.statusCode)
    }

    @Test
    fun propertyListReachesPropertyGetResult() {
        createHost()
        val propId = createProperty()
        cleared(PropertyViewModel.propertyGetResult)
        PropertyViewModel.fetchPropertyUser(uid)
        val response = awaitValue(PropertyViewModel.propertyGetResult)
        assertEquals(listOf(propId), response.payload!!.map { it.id })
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
        backend.airbnbAccount("mia@airbnb.example", "tok-1", mapOf("L1" to "Loft"))
        cleared(PropertyViewModel.synchronizeListResult)
        PropertyViewModel.synchronizeAirbnbListing(AirbnbSynchronizeListingBodyModel().apply {
            hostId = uid; airBnBAccessToken = "tok-1"; airBnBAccount = "mia@airbnb.example"
        })
        val response = awaitValue(PropertyViewModel.synchronizeListResult)
        assertEquals(listOf("Loft"), response.payload!!.map { it.name })
        assertEquals(listOf("v1/prop/listing/airbnb/sync" to ""), backend.store.extra.tokensSeen)
    }

    @Test
    fun hubOnPaidPlanReachesCreateZHub() {
        createHost()
        val propId = createProperty()
        val subsId = backend.grantSubscription(uid)
        cleared(ZHubViewModel.createZHub)
        ZHubViewModel.createZHub(ZHubCreateBodyModel().apply {
            userId = uid; serialNo = "ZH0000001"; name = "ZHub"; this.propId = propId; this.subsId = subsId
        })
        val response = awaitValue(ZHubViewModel.createZHub)
        assertEquals(ResultCode.SUCCESS.value, response.result.code)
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
    fun pairedDeviceReachesCreateResponse() {
        createHost()
        val propId = createProperty()
        val hubId = "hub-1"
        backend.store.hubs[hubId] = jsonOf("id" to hubId, "userId" to uid, "propId" to propId)
        backend.deviceInPairingRange(hubId, 3000)
        cleared(DeviceRepository.createResponse)
        DeviceRepository.createDevice(DeviceCreateBodyModel().apply { userId = uid; zHubId = hubId; this.propId = propId; name = "Door" })
        val device = awaitValue(DeviceRepository.createResponse).payload!!
        assertEquals("Door", device.name)
        assertEquals(3000, device.type)
    }

    @Test
    fun serverErrorReachesDeviceFailure() {
        cleared(DeviceRepository.failure)
        backend.failNextRequest(500)
        DeviceRepository.getDevice(uid)
        assertEquals(ApiAction.GET_DEVICE, awaitValue(DeviceRepository.failure).apiType)
    }
}
