/*
 * Tests the property information screen's three tabs (property info, house rules and local tips)
 * against the backend, checking each save in the stored property JSON. setUp prepares a signed-in
 * host the same way the cleaning tests do, but first calls AppRun.answerOnTheMainThread. The
 * property gets a GPS coordinate and an empty locationInfoList. page waits until a fragment of the
 * wanted type has a view, and prop reads a deep copy of the stored property under the store lock.
 * Choosing a local tip opens a search dialog whose results come from places added to the backend.
 * That dialog is preceded by a permission dialog unless the test first sets
 * isLocationPermissionGranted to false.
 */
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
import com.evsato.premo.AppRun
import com.evsato.premo.R
import com.evsato.premo.sdk.api.model.listing.AirbnbSynchronizeListingBodyModel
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
import org.robolectric.shadows.ShadowDialog
import standin.backend.BackendStandIn
import standin.backend.jsonOf
import standin.backend.str

@RunWith(RobolectricTestRunner::class)
class PropertyInfoActivityTest {

    private lateinit var backend: BackendStandIn
    private lateinit var propId: String

    @Before
    fun setUp() {
        AppRun.answerOnTheMainThread()
        backend = BackendStandIn().start()
        val auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword("host@example.com", "secret1")
        val uid = auth.currentUser!!.uid
        val app = RuntimeEnvironment.getApplication()
        // The field is set on a null target, so it is static. Clearing it makes initialize build a
        // new database for this test.
        CacheStore::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, null)
        CacheStore.initialize(app)
        // The old result is kept so the wait ends on a new result, compared by identity.
        val beforeCreateUserResult = UserViewModel.createUserResult.value
        UserViewModel.createUser(UserCreateBodyModel().apply { name = "Mia" })
        idleUntil { UserViewModel.createUserResult.value !== beforeCreateUserResult }
        // The store is locked while the property is written, because the backend may read it while
        // serving requests.
        propId = synchronized(backend.store) {
            val id = backend.store.newId("prop-")
            backend.store.properties[id] = jsonOf(
                "id" to id, "name" to "Sea house", "userId" to uid, "secureMode" to 0,
                "gpsCoordinate" to "37.5 127.0", "locationInfoList" to com.google.gson.JsonArray()
            )
            id
        }
        // The same identity wait, this time for the property fetch.
        val before = PropertyViewModel.propertyGetResult.value
        PropertyViewModel.fetchPropertyUser(uid)
        idleUntil { PropertyViewModel.propertyGetResult.value !== before }
        CacheStore.setCurrentProperty(propId, app)
    }

    @After
    fun tearDown() {
        // the view models outlive the screens: closing them drops their observers
        screens.forEach { it.pause().stop().destroy() }
        // Stops Koin so the next test can start it again.
        stopKoin()
        backend.stop()
    }

    private val screens = ArrayList<org.robolectric.android.controller.ActivityController<*>>()

    /**
     * setup() takes the screen through create, start and resume. The controller is kept for
     * tearDown.
     */
    private fun <T : android.app.Activity> open(type: Class<T>, intent: android.content.Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { screens.add(it) }.setup().get()

    /** A tap, a while after the last one (the screens ignore taps within a second of another). */
    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        view.performClick()
    }

    /**
     * Advances the main looper by 20 ms of virtual time and sleeps 5 ms of real time per round so
     * replies from other threads can land. Fails with "timed out" after 10 s of wall-clock time.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    /**
     * Gives queued UI work 300 ms of looper time, then reads the info message. Returns null if the
     * view is missing.
     */
    private fun shownMessage(activity: android.app.Activity): String? {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300))
        return activity.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.toString()
    }

    /**
     * deepCopy returns a snapshot that later backend writes cannot change. The lock keeps a write
     * from being read half done.
     */
    private fun prop() = synchronized(backend.store) { backend.store.properties.getValue(propId).deepCopy() }

    /**
     * reified lets `is T` test the fragment class at run time. The method waits until some
     * fragment of type T has a view, then returns the view of the first T in the list.
     */
    private inline fun <reified T : Fragment> PropertyInfoActivity.page(): View {
        idleUntil { supportFragmentManager.fragments.any { it is T && it.view != null } }
        return supportFragmentManager.fragments.first { it is T }.requireView()
    }

    @Test
    fun addressNoteWifiAndHouseRulesAreSavedToTheProperty() {
        val activity = open(PropertyInfoActivity::class.java)

        val info = activity.page<PropertyInfoFragment>()
        // The note is typed into the other-info field and is expected back under addrOther.
        info.findViewById<EditText>(R.id.edit_property_other_info).setText("Gate code 42")
        info.findViewById<EditText>(R.id.edit_network_name).setText("SeaNet")
        info.findViewById<EditText>(R.id.edit_wifi_password).setText("waves123")
        tap(info.findViewById<View>(R.id.btn_save_info))
        // Waits on the SSID only. The note and password are sent in the same save, so they are
        // checked right after.
        idleUntil { prop().str("wifiSsid") == "SeaNet" }
        assertEquals("Gate code 42", prop().str("addrOther"))
        assertEquals("waves123", prop().str("wifiPassword"))

        tap(activity.findViewById<View>(R.id.btn_tab_house_rules))
        val rules = activity.page<HouseRulesFragment>()
        // Turning the switch on must store ruleAllowSmoking as 1.
        rules.findViewById<Switch>(R.id.switch_smoking).isChecked = true
        rules.findViewById<EditText>(R.id.edit_garbage_other_info).setText("Bins at the back")
        tap(rules.findViewById<View>(R.id.btn_save_info))
        // The house-rules save has its own button and request. Its completion is detected through
        // the garbage note.
        idleUntil { prop().str("ruleGarbage") == "Bins at the back" }
        assertEquals(1, prop().get("ruleAllowSmoking").asInt)
    }

    @Test
    fun localTipFoundWithPlacesIsSavedWithItsNote() {
        // addPlace returns the place id, which the saved tip must carry as googlePlaceId.
        val cafe = backend.addPlace("Harbour Cafe", 37.501, 127.001, "cafe", "1 Pier road")
        // Same name and type but about a degree away, so only the distance filter can drop it.
        backend.addPlace("Harbour Cafe Far", 38.5, 128.0, "cafe")
        val activity = open(PropertyInfoActivity::class.java)
        tap(activity.findViewById<View>(R.id.btn_tab_location_info))
        val tips = activity.page<LocationInfoFragment>()
        val rows = tips.findViewById<RecyclerView>(R.id.list_location_info)
        // The tips list shows four rows even though locationInfoList is empty.
        idleUntil { rows.adapter!!.itemCount == 4 }
        // Tapping the name area of a row starts the flow that fills that row.
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_edit_location_info_name))

        // asked once whether the location may be used
        shadowOf(Looper.getMainLooper()).idle()
        // On first use a permission dialog is committed under this tag.
        val ask = activity.supportFragmentManager.findFragmentByTag("locationPermissionDialogFragment") as DialogFragment
        // Confirming it leads on to the search dialog.
        tap(ask.dialog!!.findViewById<View>(R.id.btn_confirm))
        shadowOf(Looper.getMainLooper()).idle()
        val search = (activity.supportFragmentManager.findFragmentByTag("locationRecommendDialogFragment") as DialogFragment).dialog!!
        search.findViewById<EditText>(R.id.edit_location_info_name).setText("harbour")
        tap(search.findViewById<View>(R.id.location_info_find))
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for the first result, then idles so every result row is bound before counting.
        idleUntil { found.adapter!!.itemCount > 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // only the place within a kilometre of the property
        assertEquals(1, found.adapter!!.itemCount)
        val place = found.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1 Pier road", place.findViewById<TextView>(R.id.tv_location_address).text.toString())
        // Picking the result fills row 0 of the tips list and closes nothing else.
        place.findViewById<View>(R.id.btn_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // The row's name now comes from the chosen place.
        assertEquals("Harbour Cafe", row.findViewById<TextView>(R.id.edit_location_info_name).text.toString())
        row.findViewById<EditText>(R.id.edit_location_other_info).setText("Best coffee in town")
        tap(tips.findViewById<View>(R.id.btn_save_info))
        // Waits until the save has stored exactly one tip.
        idleUntil { prop().getAsJsonArray("locationInfoList").size() == 1 }
        val saved = prop().getAsJsonArray("locationInfoList")[0].asJsonObject
        assertEquals(cafe, saved.str("googlePlaceId"))
        assertEquals("Best coffee in town", saved.str("otherInfo"))
        // The save message appears only after the reply, so the test waits for it before reading
        // it.
        idleUntil { activity.findViewById<TextView>(R.id.tv_info_toast_msg)?.text?.isNotEmpty() == true }
        assertEquals(activity.getString(R.string.information_save), shownMessage(activity))
    }

    @Test
    fun localTipsOfAListingTakenOverFromAirbnbAreSearchedAroundIt() {
        // A listing far from the property's 37.5 127.0, linked to the account passed in the
        // synchronise call below.
        backend.addAirbnbListing("mia@airbnb.example", "Loft", 35.1, 129.0)
        // Near the listing and expected as the only result.
        backend.addPlace("Fish market", 35.101, 129.001, "store", "2 Quay road")
        // Near the original property. It also matches "market" but must not be returned once the
        // listing is current.
        backend.addPlace("Market hall", 37.501, 127.001, "store")
        // as at onboarding: the app synchronises the host's listings and the host chooses the new one
        val before = PropertyViewModel.synchronizeListResult.value
        PropertyViewModel.synchronizeAirbnbListing(AirbnbSynchronizeListingBodyModel().apply {
            hostId = FirebaseAuth.getInstance().currentUser!!.uid; airBnBAccessToken = "tok-1"; airBnBAccount = "mia@airbnb.example"
        })
        idleUntil { PropertyViewModel.synchronizeListResult.value !== before }
        // Takes the property the synchronisation made from the listing named Loft.
        val loft = PropertyViewModel.synchronizeListResult.value!!.payload!!.first { it.name == "Loft" }
        // Makes it current before the screen opens, so the screen works on it.
        CacheStore.setCurrentProperty(loft.id, RuntimeEnvironment.getApplication())

        val activity = open(PropertyInfoActivity::class.java)
        // Set after the screen opens and before the tips tab is tapped. Tests that set it this way
        // open the search without the permission dialog, as searchWithoutAMatchShowsTheEmptyNote
        // checks.
        AppPreferences.getInstance(activity).isLocationPermissionGranted = false
        tap(activity.findViewById<View>(R.id.btn_tab_location_info))
        val rows = activity.page<LocationInfoFragment>().findViewById<RecyclerView>(R.id.list_location_info)
        idleUntil { rows.adapter!!.itemCount == 4 }
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_edit_location_info_name))
        shadowOf(Looper.getMainLooper()).idle()
        val search = (activity.supportFragmentManager.findFragmentByTag("locationRecommendDialogFragment") as DialogFragment).dialog!!
        search.findViewById<EditText>(R.id.edit_location_info_name).setText("market")
        tap(search.findViewById<View>(R.id.location_info_find))
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { found.adapter!!.itemCount > 0 }
        shadowOf(Looper.getMainLooper()).idle()
        // only the place within a kilometre of the listing
        assertEquals(1, found.adapter!!.itemCount)
        // The address is that of the place near the listing, not of the one near the first
        // property.
        assertEquals("2 Quay road", found.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_location_address).text.toString())
    }

    @Test
    fun searchWithoutAMatchShowsTheEmptyNote() {
        val activity = open(PropertyInfoActivity::class.java)
        AppPreferences.getInstance(activity).isLocationPermissionGranted = false
        tap(activity.findViewById<View>(R.id.btn_tab_location_info))
        val rows = activity.page<LocationInfoFragment>().findViewById<RecyclerView>(R.id.list_location_info)
        idleUntil { rows.adapter!!.itemCount == 4 }
        // Starts from row 1 this time. The search dialog opens for it just as for row 0.
        tap(rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.layout_edit_location_info_name))
        shadowOf(Looper.getMainLooper()).idle()
        // the permission was answered before: the search opens at once
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("locationPermissionDialogFragment"))
        val search = (activity.supportFragmentManager.findFragmentByTag("locationRecommendDialogFragment") as DialogFragment).dialog!!
        search.findViewById<EditText>(R.id.edit_location_info_name).setText("museum")
        tap(search.findViewById<View>(R.id.location_info_find))
        // con1 is the empty note, shown when nothing matches.
        idleUntil { search.findViewById<View>(R.id.con1).visibility == View.VISIBLE }
        assertEquals(View.GONE, search.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun searchAnsweredWithAnErrorHidesTheProgressAndShowsTheEmptyNote() {
        // A matching place exists, so an empty outcome can only come from the error.
        backend.addPlace("City museum", 37.501, 127.001, "museum")
        val activity = open(PropertyInfoActivity::class.java)
        AppPreferences.getInstance(activity).isLocationPermissionGranted = false
        tap(activity.findViewById<View>(R.id.btn_tab_location_info))
        val rows = activity.page<LocationInfoFragment>().findViewById<RecyclerView>(R.id.list_location_info)
        idleUntil { rows.adapter!!.itemCount == 4 }
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_edit_location_info_name))
        shadowOf(Looper.getMainLooper()).idle()
        val search = (activity.supportFragmentManager.findFragmentByTag("locationRecommendDialogFragment") as DialogFragment).dialog!!
        search.findViewById<EditText>(R.id.edit_location_info_name).setText("museum")
        // the Places service answers the search with a server error
        backend.failNextRequest(500)
        tap(search.findViewById<View>(R.id.location_info_find))
        // The progress dialog shown by the tap, kept so its dismissal can be checked.
        val progress = ShadowDialog.getLatestDialog()
        idleUntil { search.findViewById<View>(R.id.con1).visibility == View.VISIBLE }
        // The progress must be hidden even though the search failed.
        idleUntil { !progress.isShowing }
        assertEquals(View.GONE, search.findViewById<View>(R.id.recyclerView).visibility)
    }

    @Test
    fun searchWithAnEmptyFieldSendsNothingAndShowsNoProgress() {
        val activity = open(PropertyInfoActivity::class.java)
        AppPreferences.getInstance(activity).isLocationPermissionGranted = false
        tap(activity.findViewById<View>(R.id.btn_tab_location_info))
        val rows = activity.page<LocationInfoFragment>().findViewById<RecyclerView>(R.id.list_location_info)
        idleUntil { rows.adapter!!.itemCount == 4 }
        tap(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_edit_location_info_name))
        shadowOf(Looper.getMainLooper()).idle()
        val search = (activity.supportFragmentManager.findFragmentByTag("locationRecommendDialogFragment") as DialogFragment).dialog!!
        // The search field is left empty.
        tap(search.findViewById<View>(R.id.location_info_find))
        // Two seconds of looper time, enough for any request to have been sent.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // backend.requests records each request it received. None may be a nearby search.
        assertEquals(false, backend.requests.any { it.contains("place/nearbysearch") })
        // The search dialog is still the latest one, so no progress dialog was opened.
        assertEquals(search, ShadowDialog.getLatestDialog())
        // the search can still be closed
        tap(search.findViewById<View>(R.id.tv_close))
        shadowOf(Looper.getMainLooper()).idle()
        // tv_close dismisses the search even when no search has been sent.
        assertEquals(false, search.isShowing)
    }
}
