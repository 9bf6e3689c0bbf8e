// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: its in-memory state.
package standin.backend

import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicLong

/**
 * The stand-in's in-memory state. Records are kept as JSON objects in the shapes of the app's
 * response models; what only the server knows (pins, push tokens, owners) is kept beside them.
 */
class Store {
    private val counter = AtomicLong(1000)

    fun newId(prefix: String): String = prefix + counter.incrementAndGet()

    fun now(): Long = System.currentTimeMillis() / 1000

    /** uid -> UserModel shape */
    val users = LinkedHashMap<String, JsonObject>()
    /** uid -> the push tokens the user is signed in with */
    val pushTokens = HashMap<String, MutableSet<String>>()
    val privatePins = HashMap<String, String>()
    /** the verification mails sent: {emailType, email, languageCode, link (the sign-in link)} */
    val mails = ArrayList<JsonObject>()
    /** set when the server no longer serves this app version: the user check answers "update needed" */
    var appUpdateRequired = false

    /** subsId -> SubscriptionModel shape (without property); owner in [subscriptionOwner] */
    val subscriptions = LinkedHashMap<String, JsonObject>()
    val subscriptionOwner = HashMap<String, String>()

    /** propId -> PropertyModel shape */
    val properties = LinkedHashMap<String, JsonObject>()
    /** reservId -> PropertyReservationModel shape */
    val reservations = LinkedHashMap<String, JsonObject>()
    /** guest uid -> reservIds the guest activated */
    val guestStays = HashMap<String, MutableList<String>>()
    /** reservId -> guest-side secure mode */
    val reservationSecureMode = HashMap<String, Int>()
    /** reservId -> messages sent to the guest */
    val guestMessages = HashMap<String, MutableList<JsonObject>>()

    /** hubId -> ZHubModel shape (deviceList and subscription filled when answered) */
    val hubs = LinkedHashMap<String, JsonObject>()
    /** devId -> DeviceModel shape; its property in [deviceProperty] */
    val devices = LinkedHashMap<String, JsonObject>()
    val deviceProperty = HashMap<String, String>()
    /** hubId -> the device put in pairing mode near that hub, waiting to join it: {type, modelName, supportMasterPin} */
    val pairingDevices = HashMap<String, JsonObject>()
    /** devId -> the last control command sent to it */
    val deviceCommands = HashMap<String, JsonObject>()

    /** PropertyAlertHistoryModel shape */
    val alerts = ArrayList<JsonObject>()
    /** SensorHistoryModel shape */
    val sensorHistory = ArrayList<JsonObject>()

    /** propId -> languageCode -> PropertyInfoModel shape */
    val propertyInfo = HashMap<String, LinkedHashMap<String, JsonObject>>()
    /** propId -> siteName -> PropertyBookingSiteModel shape */
    val bookingSites = HashMap<String, LinkedHashMap<String, JsonObject>>()

    /** Airbnb account -> its listings {listingId, name, image, lat, lng}; filled by the test as the host's Airbnb data */
    val airbnbListings = HashMap<String, MutableList<JsonObject>>()
    /** uid -> {account, token} of the linked Airbnb account */
    val airbnbLinks = HashMap<String, JsonObject>()
    /** propId -> the Airbnb listing it was made from */
    val propertyListing = HashMap<String, String>()

    /** the seller's catalogue: ProductModel shape (category1 is the category asked for) */
    val products = ArrayList<JsonObject>()
    /** orderId -> order {orderId, userId, propId, category, orderTime, paymentStatus, price, currency, productList, ...} */
    val orders = LinkedHashMap<String, JsonObject>()
    /** uid -> the card saved for one-click payment */
    val savedCards = HashMap<String, JsonObject>()
    val debugLogs = ArrayList<JsonObject>()

    // ---- the outside hosts ----
    /** Airbnb accounts by e-mail (lower case): {email, password, userId, airlock (pending check id or null)} */
    val airbnbAccounts = HashMap<String, JsonObject>()
    /** Airbnb access token -> account e-mail */
    val airbnbTokens = HashMap<String, String>()
    /** the browser sessions (bev cookies) airbnb.com handed out */
    val airbnbSessions = HashSet<String>()
    /** Places: placeId -> {place_id, name, lat, lng, vicinity, formatted_address, types, weekday_text} */
    val places = LinkedHashMap<String, JsonObject>()

    fun hasSubscription(uid: String): Boolean = subscriptionOwner.filterValues { it == uid }.keys.any { id ->
        val s = subscriptions.getValue(id)
        s.get("status").asInt == 1 && s.get("expireTime").asLong > now()
    }

    /** The user as answered: hasSubscription is worked out from the subscriptions held. */
    fun userJson(uid: String): JsonObject? = users[uid]?.deepCopy()?.apply {
        addProperty("hasSubscription", hasSubscription(uid))
    }

    fun propertiesOf(uid: String): List<JsonObject> = properties.values.filter { it.str("userId") == uid }

    fun ownsProperty(uid: String, propId: String): Boolean = properties[propId]?.str("userId") == uid

    /** The guest reservations a guest may act on. */
    fun stayOf(uid: String, reservId: String): JsonObject? =
        if (guestStays[uid]?.contains(reservId) == true) reservations[reservId] else null
}
