/*
 * Calls PremoApiController's Rx requests against a local test backend under Robolectric and checks
 * the decoded replies: user creation and lookup, not-found codes, error mapping through
 * handleError, weather language, a listing sign-in that needs an extra check, and a guest
 * activating a stay with its code. outcome subscribes, then pumps the main looper until a value or
 * an error arrives; await returns the value or rethrows the error. Each test starts its own
 * backend and stops it afterwards.
 */
package app.database

import android.app.Application
import android.os.Looper
import app.data.type.ResultCode
import com.evsato.premo.sdk.api.model.listing.body.AirbnbV1AuthorizeBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
import com.evsato.premo.sdk.api.model.user.body.UserGuestBodyModel
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale
import standin.backend.BackendStandIn

/**
 * The plain Application class is used, so none of the app's own application start-up code runs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremoApiControllerTest {

    private lateinit var backend: BackendStandIn
    private val api = PremoApiController.getInstance()

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
    }

    @After
    fun tearDown() {
        // Guards the case where start() threw in setUp, leaving backend unset.
        if (::backend.isInitialized) backend.stop()
    }

    /** Subscribes and runs the main looper until the request has answered. */
    private fun <T> outcome(observable: Observable<T>): Any {
        var outcome: Any? = null
        // A value and an error land in the same variable, so the caller tells them apart by type.
        observable.subscribe({ outcome = it }, { outcome = it })
        val deadline = System.currentTimeMillis() + 10_000
        // Stops at the first value or error, or after 10 seconds; a missing answer then becomes an
        // AssertionError.
        while (outcome == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return outcome ?: throw AssertionError("no answer")
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> await(observable: Observable<T>): T = outcome(observable).also { if (it is Throwable) throw it } as T

    @Test
    fun createdUserExistsAndReadsBack() {
        // The signed-in user's uid is passed as the token argument, and the same "push-1" goes
        // with each later call.
        val token = FirebaseAuth.getInstance().signInWithEmailAndPassword("host@mail.test", "secret").result.user.uid
        // The body gives only a name; the account checked below must come from the signed-in
        // identity.
        val created = await(api.createUser("push-1", token, UserCreateBodyModel().apply { name = "Mina" }))
        assertEquals(ResultCode.SUCCESS.value, created.result.code)

        assertEquals(ResultCode.SUCCESS.value, await(api.checkUserExists("push-1", token)).result.code)
        assertEquals(ResultCode.SUCCESS.value, await(api.checkUserEmailExists("host@mail.test")).result.code)
        val user = await(api.getUser("push-1", token)).payload!!.single()
        assertEquals("Mina", user.name)
        assertEquals("host@mail.test", user.account)
        assertEquals(false, user.hasSubscription)
    }

    @Test
    fun unknownUserIsNotFound() {
        // Neither identifier was ever created, so both lookups must answer NOT_FOUND.
        assertEquals(ResultCode.NOT_FOUND.value, await(api.checkUserExists("push-1", "nobody")).result.code)
        assertEquals(ResultCode.NOT_FOUND.value, await(api.checkUserEmailExists("nobody@mail.test")).result.code)
    }

    @Test
    fun serverErrorReachesHandleError() {
        backend.failNextRequest(500)
        // The raw error is taken from outcome rather than await, so it can be handed to
        // handleError.
        val error = outcome(api.getUser("push-1", "host@mail.test")) as Throwable

        val failed = await(api.handleError(error, false))
        assertTrue(failed.isHttpException)
        assertEquals(500, failed.statusCode)
        // statusCode keeps the raw 500 while the result code becomes UNKNOWN_ERROR.
        assertEquals(ResultCode.UNKNOWN_ERROR.value, failed.result.code)
    }

    @Test
    fun weatherIsAskedInKoreanAsKr() {
        // The default locale is saved and restored in finally, so later tests keep theirs even if
        // an assertion fails.
        val saved = Locale.getDefault()
        Locale.setDefault(Locale.KOREA)
        try {
            val weather = await(api.getWeatherInfo("37.5", "127.0", "key"))
            assertEquals(37.5, weather.coord.lat, 0.0)
            assertEquals(127.0, weather.coord.lng, 0.0)
            // The description must be one of these Korean texts, showing the request asked for
            // Korean.
            assertTrue(weather.weather.single().description in setOf("맑음", "구름 조금", "흐림"))
        } finally {
            Locale.setDefault(saved)
        }
    }

    @Test
    fun airbnbExtraCheckReachesFailureModel() {
        // airlock = true makes this account's sign-in need the extra check.
        backend.addAirbnbAccount("host@airbnb.test", "secret", airlock = true)
        // Each Set-Cookie value is cut at its first ';' to keep only name=value, then joined with
        // "; ": "a=1; Path=/" and "b=2" become "a=1; b=2".
        val cookie = await(api.getAirbnbUrl()).headers().values("Set-Cookie").joinToString("; ") { it.substringBefore(';') }
        val body = AirbnbV1AuthorizeBodyModel().apply { grant_type = "password"; username = "host@airbnb.test"; password = "secret" }
        // The !! is needed because airbnbV1AuthorizeEmail returns a nullable Observable.
        val error = outcome(api.airbnbV1AuthorizeEmail(cookie, body)!!) as Throwable

        val failed = await(api.handleError(error, false))
        assertEquals(420, failed.statusCode)
        // A 420 status and a non-empty airlock id show the error body was decoded into
        // clientErrorInfo.
        assertTrue(failed.clientErrorInfo.airlock.airlockId.isNotEmpty())
    }

    @Test
    fun guestActivatesStayWithEntryCode() {
        backend.store.properties["prop-1"] = standin.backend.jsonOf("id" to "prop-1", "name" to "Sea House", "userId" to "host")
        // Seconds since the epoch; the stay runs from now for 86400 seconds, so it is current when
        // activated.
        val now = System.currentTimeMillis() / 1000
        // The code is read from the stored reservation, as a guest would receive it.
        val code = backend.addReservation("prop-1", now, now + 86400).get("activationCode").asString
        await(api.createUser("push-2", "guest@mail.test", UserCreateBodyModel()))

        val body = UserGuestBodyModel().apply { userId = "guest@mail.test"; activationCode = code }
        val guest = await(api.createGuest("push-2", "guest@mail.test", body))
        assertEquals(ResultCode.SUCCESS.value, guest.result.code)

        val stay = await(api.getGuestReservation("push-2", "guest@mail.test", "guest@mail.test")).payload!!.single()
        // The stay fetched for the guest is the reservation the code activated.
        assertEquals(guest.payload!!.reservId, stay.reservId)
        assertEquals("Sea House", stay.propName)
    }
}
