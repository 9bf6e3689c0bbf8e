package com.evsato.premo

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.backend.BackendStandIn

/**
 * The start command: runs the app's launcher activity with the backend stand-in up, and prints the screen the
 * app reaches and its visible texts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class StartApp {

    private val backend = BackendStandIn().start()

    @After
    fun tearDown() {
        stopKoin()
        backend.stop()
    }

    @Test
    fun start() {
        AppRun.launch()
        val screen = AppRun.open(AppRun.nextScreen())
        println("Screen: " + screen.javaClass.simpleName)
        AppRun.visibleTexts(screen).forEach { println("  " + it) }
    }
}
