package com.evsato.premo

import com.google.firebase.auth.FirebaseAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn
import standin.backend.jsonOf

/** Where the start screen sends each kind of user. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class StartRoutingTest {

    private val backend = BackendStandIn().start()

    init {
        // The store keeps its helper for the whole process; each test gets a new application.
        app.database.CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
    }

    /** Signs [email] in with Firebase and, when [lastUserType] is given, gives it a backend account of that role. */
    private fun signedIn(email: String, lastUserType: Int? = null): String {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword(email, "secret1")
        val uid = auth.currentUser!!.uid
        if (lastUserType != null) synchronized(backend.store) {
            backend.store.users[uid] = jsonOf(
                "id" to uid, "account" to email, "name" to "", "imageUrl" to null, "lastUserType" to lastUserType,
                "hasSubscription" to false, "pushGuest" to false, "hasAirBnBAccessToken" to false
            )
        }
        return uid
    }

    private fun reachedScreen(): String {
        AppRun.launch()
        return AppRun.nextScreen().component!!.className
    }

    @Test
    fun withoutSignedInUserTheAppAsksToSignIn() {
        assertEquals("com.evsato.premo.signIn.SignInActivity", reachedScreen())
    }

    @Test
    fun aHostWithoutSubscriptionChoosesARoleAgain() {
        signedIn("host@example.com", lastUserType = 1)
        assertEquals("com.evsato.premo.signIn.SelectUserTypeActivity", reachedScreen())
    }

    @Test
    fun aHostWithSubscriptionAndNoAirbnbLinkIsAskedToLinkIt() {
        val uid = signedIn("host@example.com", lastUserType = 1)
        backend.grantSubscription(uid)
        assertEquals("com.evsato.premo.startregister.airbnb.LinkWithAirbnbActivity", reachedScreen())
    }
}
