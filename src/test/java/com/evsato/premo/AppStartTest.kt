package com.evsato.premo

import com.evsato.premo.signIn.SignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import standin.backend.BackendStandIn

/** The app's start, as the README runs it: `mvn -B test -Dtest=AppStartTest`. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private lateinit var backend: BackendStandIn

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
    }

    @After
    fun tearDown() {
        backend.stop()
        stopKoin()
    }

    @Test
    fun startWithNobodySignedInReachesSignIn() {
        assertEquals(SignInActivity::class.java, AppStart.run().javaClass)
    }
}
