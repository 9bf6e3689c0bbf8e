// Stands in for the app's backend server (the `v1/...` REST API that PremoClient's base URL points at),
// which commands real hubs and locks and cannot be had here. A small HTTP server on the loopback address
// with in-memory state: every answer is worked out from what earlier requests stored. The caller is
// identified by the accessToken header, which carries the Firebase uid of the signed-in user.
// Purchases are not made here: a user has no subscription until a test grants one (grantSubscription).
package standin.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class BackendStandIn(private val port: Int = Integer.getInteger("standin.port", 8765)) {

    val store = Store()
    private val router = Router()
    private var server: HttpServer? = null
    private val gson = Gson()
    @Volatile
    private var failNext = 0
    /** every request answered, as "METHOD path" */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        UserRoutes(store).register(router)
        GuestRoutes(store).register(router)
        AirbnbRoutes(store).register(router)
        PaymentRoutes(store).register(router)
        PropertyRoutes(store).register(router)
        HubRoutes(store).register(router)
        DeviceRoutes(store).register(router)
        Catalogue.fill(store)
    }

    fun start(): BackendStandIn {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Grants the user a paid plan (a purchase made outside the app). Returns the subscription id. */
    fun grantSubscription(userId: String, prodCode: String = "PKG-STD", days: Int = 365): String = synchronized(store) {
        val id = store.newId("subs-")
        store.subscriptions[id] = jsonOf(
            "subsId" to id, "subsName" to prodCode, "prodCode" to prodCode,
            "expireTime" to store.now() + days * 86400L, "status" to 1, "zHubId" to null
        )
        store.subscriptionOwner[id] = userId
        id
    }

    /**
     * A booking of the host's property, as the booking site hands it over: the guest activates the stay
     * with the returned reservation's activationCode. Times are in seconds.
     */
    fun addReservation(propId: String, checkIn: Long, checkOut: Long, guestFirstName: String = "", guestLastName: String = ""): JsonObject =
        synchronized(store) {
            require(store.properties.containsKey(propId)) { "no property $propId" }
            val id = store.newId("resv-")
            val random = java.util.Random()
            val reservation = jsonOf(
                "reservId" to id, "propId" to propId,
                "pinCode" to String.format("%06d", random.nextInt(1000000)),
                "activationCode" to generateSequence { String.format("%08d", random.nextInt(100000000)) }
                    .first { code -> store.reservations.values.none { it.str("activationCode") == code } },
                "checkIn" to checkIn, "checkOut" to checkOut, "guestAdults" to 1, "guestChildrens" to 0, "guestInfants" to 0,
                "currentGuest" to false, "guestFirstName" to guestFirstName, "guestLastName" to guestLastName,
                "guestEmail" to null, "guestImage" to null, "guestPhoneNo" to null, "payoutAmountFormatted" to null
            )
            store.reservations[id] = reservation
            reservation.deepCopy()
        }

    /** A listing of the host's Airbnb account (the Airbnb side's data); synchronising makes a property of it. */
    fun addAirbnbListing(account: String, name: String, image: String = ""): String = synchronized(store) {
        val id = store.newId("listing-")
        store.airbnbListings.getOrPut(account) { ArrayList() }.add(jsonOf("listingId" to id, "name" to name, "image" to image))
        id
    }

    /**
     * Something a device reported through its hub: written to the property's sensor history, and to its alert
     * history when [alertTitle] is given. Returns the alert's seq, or 0.
     */
    fun reportEvent(devId: String, eventCode: Int, data1: String? = null, alertTitle: String? = null, alertMessage: String = ""): Long =
        synchronized(store) {
            val device = requireNotNull(store.devices[devId]) { "no device $devId" }
            val propId = store.deviceProperty[devId]
            val now = store.now()
            store.sensorHistory.add(jsonOf(
                "devId" to devId, "propId" to propId, "zHubId" to device.str("zHubId"), "devName" to device.str("name"),
                "devCategory" to device.get("type").asInt, "data1" to data1, "data2" to null, "eventCode" to eventCode, "eventTime" to now
            ))
            if (alertTitle == null) return@synchronized 0L
            val seq = store.alerts.maxOfOrNull { it.get("seq").asLong }?.plus(1) ?: 1L
            store.alerts.add(jsonOf(
                "propId" to propId, "seq" to seq, "alertType" to device.get("type").asInt, "alertTitle" to alertTitle,
                "alertMessage" to alertMessage, "createTime" to now
            ))
            seq
        }

    /** The cleaner's progress on a paid cleaning order (the app's OrderStatus values). */
    fun setOrderStatus(orderId: String, status: Int) = synchronized(store) {
        requireNotNull(store.orders[orderId]) { "no order $orderId" }.addProperty("paymentStatus", status)
    }

    /** The verification mails asked for so far. */
    fun sentMails(): List<JsonObject> = synchronized(store) { store.mails.map { it.deepCopy() } }

    /** The next request fails with this HTTP status, as a broken server would. */
    fun failNextRequest(status: Int) {
        failNext = status
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use { ex ->
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val path = ex.requestURI.path.trimStart('/')
            requests.add("${ex.requestMethod} $path")
            val reply = if (failNext != 0) {
                val status = failNext
                failNext = 0
                Reply.status(status, Codes.UNKNOWN_ERROR)
            } else {
                route(ex, path, raw)
            }
            val text = reply.html ?: gson.toJson(reply.body)
            val bytes = if (ex.requestMethod == "HEAD") ByteArray(0) else text.toByteArray()
            ex.responseHeaders.add("Content-Type", if (reply.html != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
            reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            ex.sendResponseHeaders(reply.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        }
    }

    private fun route(ex: HttpExchange, path: String, raw: String): Reply {
        val found = router.find(ex.requestMethod, path) ?: return Reply.status(404, Codes.NOT_FOUND)
        val body: JsonObject? = if (raw.isBlank()) null else try {
            JsonParser.parseString(raw).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            return Reply.status(400, Codes.PARAMETER_ERROR)
        }
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val call = Call(ex.requestMethod, path, found.second, query(ex.requestURI.rawQuery), headers, body, raw)
        return try {
            synchronized(store) { found.first(call) }
        } catch (e: Exception) {
            Reply.status(500, Codes.UNKNOWN_ERROR)
        }
    }

    private fun query(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            val v = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }
}
