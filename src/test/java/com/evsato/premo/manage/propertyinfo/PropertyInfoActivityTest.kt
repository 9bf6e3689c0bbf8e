package com.evsato.premo.manage.propertyinfo

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.data.viewmodel.device.PropertyViewModel
import app.data.viewmodel.device.UserViewModel
import app.database.CacheStore
import app.location.info.HouseRulesFragment
import app.location.info.LocationInfoFragment
import app.location.info.PropertyInfoFragment
import app.ui.util.AppPreferences
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.user.body.UserCreateBodyModel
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
import standin.backend.str

@RunWith(RobolectricTestRunner::class)
class PropertyInfoActivityTest {

    private lateinit var backend: BackendStandIn
    private lateinit var propId: String

    @Before
    fun setUp() {
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        val uid = auth.currentUser!!.uid
        val app = RuntimeEnvironment.getApplication()
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.init(app)
        val beforeCreateUserResult = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== beforeCreateUserResult }
        propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf(
                "id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0,
                "gpsCoordinate" to "37.5 127.0", "locationInfoList" to com.google.gson.JsonArray()
            )
            id
        }
        val before = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== before }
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

    private fun prop() = synchronized(backend.store) { backend.store.properties.getValue(propId).deepCopy() }

    private inline fun <reified T : Fragment> PropertyInfoActivity.page(): View {
        idleUntil { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T }.requireView()
    }

    @Test
    fun addressNoteWifiAndHouseRulesAreSavedToTheProperty() {
        val activity = open(PropertyInfoActivity::class.java)

        val info = activity.page<PropertyInfoFragment>()
        info.findViewById<EditText>(R.id.edit_property_other_info).setText("Gate code 42")
        info.findViewById<EditText>(R.id.edit_network_name).setText("SeaNet")
        info.findViewById<EditText>(R.id.edit_wifi_password).setText("waves123")
        tap(info.findViewById<View>(R.id.btn_save_info))
        idleUntil { prop().str("wifiSsid") == "SeaNet" }
        assertEquals("Gate code 42", prop().str("addrOther"))
        assertEquals("waves123", prop().str("wifiPassword"))

        tap(activity.findViewById<View>(R.id.btn_tab_house_rules))
        val rules = activity.page<HouseRulesFragment>()
        rules.findViewById<Switch>(R.id.switch_smoking).isChecked = true
        rules.findViewById<EditText>(R.id.edit_garbage_other_info).setText("Bins at the back")
        tap(rules.findViewById<View>(R.id.btn_save_info))
        idleUntil { prop().str("ruleGarbage") == "Bins at the back" }
        assertEquals(1, prop().get("ruleAllowSmoking").asInt)
    }
}
