package standin.backend

import com.google.gson.JsonObject
import java.util.WeakHashMap

/** State of the stand-in kept beside [Store] for hubs, Airbnb, cleaning and payments. */
class ExtraState {
    /** hubId -> devices switched to pairing mode next to the hub, in the order they will be found */
    val pairing = HashMap<String, ArrayDeque<JsonObject>>()
    /** Airbnb account (e-mail) -> {account, token, listings: [ListingModel], reservations: [...]} */
    val airbnbAccounts = LinkedHashMap<String, JsonObject>()
    /** Airbnb account -> the host user who linked it */
    val airbnbOwner = HashMap<String, String>()
    /** ProductModel shape */
    val products = ArrayList<JsonObject>()
    /** cleanId -> CleaningHistoryModel shape, with "userId" and "qty" beside it */
    val cleanings = LinkedHashMap<String, JsonObject>()
    /** uid -> OneClickPaymentModel shape: the cards a user saved on the payment page */
    val cards = HashMap<String, MutableList<JsonObject>>()
    /** orderId -> OrderHistoryModel shape, with "userId" and "category" beside it */
    val orders = LinkedHashMap<String, JsonObject>()
    val debugLogs = ArrayList<JsonObject>()
    /** path -> the accessToken header of the calls the app makes without its tokens */
    val tokensSeen = ArrayList<Pair<String, String>>()
}

private val extras = WeakHashMap<Store, ExtraState>()

val Store.extra: ExtraState get() = synchronized(extras) { extras.getOrPut(this) { ExtraState() } }
