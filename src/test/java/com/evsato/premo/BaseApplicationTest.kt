/*
 * Starts BaseApplication so its Koin modules load. It then opens a bare activity that asks Koin
 * for four view models and checks that each is the very singleton object of that type.
 */
package com.evsato.premo

import androidx.activity.ComponentActivity
import app.data.viewmodel.device.DeviceRepository
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.data.viewmodel.device.ZHubViewModel
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class BaseApplicationTest {

    /**
     * The Koin viewModel delegates are lazy, so each resolves on first access, which happens in
     * the test's assertions.
     */
    class Screen : ComponentActivity() {
        val user: UserViewModel by viewModel()
        val property: PropertyViewModel by viewModel()
        val hub: ZHubViewModel by viewModel()
        val device: DeviceRepository by viewModel()
    }

    @After
    fun tearDown() {
        // Stops the Koin context that BaseApplication started, so the next test can start it
        // again.
        stopKoin()
    }

    @Test
    fun screensGetTheViewModelsTheAppRegisters() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertSame(UserViewModel, screen.user)
        assertSame(PropertyViewModel, screen.property)
        assertSame(ZHubViewModel, screen.hub)
        assertSame(DeviceRepository, screen.device)
    }
}
