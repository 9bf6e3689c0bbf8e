// Stands in for the app's backend server (the `v1/...` REST API that PremoClient's base URL points at),
// which commands real hubs and locks and cannot be had here. A small HTTP server on the loopback address
// with in-memory state: every answer is worked out from what earlier requests stored. The caller is
// identified by the accessToken header, which carries the Firebase ID token (the uid) of the signed-in user.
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
import java.util.concurrent.atomic.AtomicReference
import java.util.function.BiConsumer

class BackendStandIn(private val port: Int = Integer.getInteger("standin.port", 8765)) {

    val store = Store()
    private val router = Router()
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
        OutsideRoutes(store).register(router)
        Catalogue.fill(store)
    }

    /**
     * Starts answering. The servers themselves are bound once per run and kept (JVM-wide) until it ends; each
     * stand-in, while started, is the one they hand their requests to. They take the backend port and the
     * outside hosts' HTTPS port on the address of `premo.api.url`, or, when another run on this machine holds
     * it, on a free loopback address of 127/8, pointing `premo.api.url` and the hosts file at that.
     */
    fun start(): BackendStandIn {
        val props = System.getProperties()
        synchronized(props) {
            @Suppress("UNCHECKED_CAST")
            var target = props[TARGET_KEY] as AtomicReference<BiConsumer<HttpExchange, Boolean>>?
            if (target == null) {
                target = AtomicReference()
                bindServers(target)
                props[TARGET_KEY] = target
            }
            target.set(handler)
            this.target = target
        }
        return this
    }

    /** Stops answering: until another stand-in starts, requests fail with 503. */
    fun stop() {
        target?.compareAndSet(handler, null)
        target = null
    }

    private val handler = BiConsumer<HttpExchange, Boolean> { exchange, outside -> handle(exchange, outside) }
    private var target: AtomicReference<BiConsumer<HttpExchange, Boolean>>? = null

    private fun bindServers(target: AtomicReference<BiConsumer<HttpExchange, Boolean>>) {
        val configured = try {
            java.net.URI(System.getProperty("premo.api.url", "")).host?.let { InetAddress.getByName(it) }
        } catch (e: Exception) {
            null
        }
        val random = java.util.Random()
        var attempt = 0
        while (true) {
            val address = if (attempt == 0 && configured != null && configured.isLoopbackAddress) configured
            else InetAddress.getByAddress(byteArrayOf(127, (1 + random.nextInt(254)).toByte(), (1 + random.nextInt(254)).toByte(), (1 + random.nextInt(254)).toByte()))
            val servers = ArrayList<HttpServer>()
            try {
                servers.add(server(HttpServer.create(InetSocketAddress(address, port), 0), target, false))
                outsideServer(address)?.let { servers.add(server(it, target, true)) }
            } catch (e: java.net.BindException) {
                servers.forEach { runCatching { it.stop(0) } }
                if (++attempt < 50) continue
                throw e
            }
            servers.forEach { it.start() }
            val host = address.hostAddress
            System.setProperty("premo.api.url", "http://$host:$port/")
            pointHostsFileAt(host)
            return
        }
    }

    private fun server(s: HttpServer, target: AtomicReference<BiConsumer<HttpExchange, Boolean>>, outside: Boolean): HttpServer {
        s.createContext("/") { exchange ->
            val h = target.get()
            if (h != null) h.accept(exchange, outside)
            else exchange.use { it.sendResponseHeaders(503, -1) }
        }
        return s
    }

    /** The hosts file the run resolves names with (`jdk.net.hosts.file`) maps the outside hosts to [host]. */
    private fun pointHostsFileAt(host: String) {
        val file = System.getProperty("jdk.net.hosts.file")?.let { java.io.File(it) } ?: return
        if (!file.exists()) return
        val lines = file.readLines().filter { it.isNotBlank() }.map { line ->
            val name = line.trim().split(Regex("\\s+")).last()
            if (name == "localhost") line else "$host $name"
        }
        file.writeText(lines.joinToString("\n", postfix = "\n"))
    }

    /**
     * The outside hosts the app names (Airbnb, the weather service, Places, the payment page), when the run
     * maps them to this machine (a hosts file) and hands over the key their certificate is made for:
     * HTTPS on port 443 (`standin.https.port`), routed by host name. Null when the run doesn't, or when the
     * port needs root and this run hasn't it (the outside hosts then stay unreachable).
     */
    private fun outsideServer(address: InetAddress): HttpServer? {
        val keystore = System.getProperty("standin.keystore") ?: return null
        if (!java.io.File(keystore).exists()) return null
        val password = "changeit".toCharArray()
        val ks = java.security.KeyStore.getInstance("PKCS12")
        java.io.FileInputStream(keystore).use { ks.load(it, password) }
        val kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(ks, password)
        val ctx = javax.net.ssl.SSLContext.getInstance("TLS")
        ctx.init(kmf.keyManagers, null, null)
        val s = try {
            com.sun.net.httpserver.HttpsServer.create(InetSocketAddress(address, Integer.getInteger("standin.https.port", 443)), 0)
        } catch (e: java.net.BindException) {
            if (e.message?.contains("denied", ignoreCase = true) == true) return null
            throw e
        }
        s.httpsConfigurator = com.sun.net.httpserver.HttpsConfigurator(ctx)
        return s
    }

    companion object {
        /** where the run's servers keep the stand-in they answer for (a JDK type, shared by Robolectric's class loaders) */
        private const val TARGET_KEY = "standin.target"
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

    /** A listing of the host's Airbnb account (the Airbnb side's data), at [lat] [lng]; synchronising makes a property of it. */
    fun addAirbnbListing(account: String, name: String, lat: Double, lng: Double, image: String = ""): String = synchronized(store) {
        val id = store.newId("listing-")
        store.airbnbListings.getOrPut(account) { ArrayList() }.add(jsonOf("listingId" to id, "name" to name, "image" to image, "lat" to lat, "lng" to lng))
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
                "propId" to propId, "seq" to seq, "alertType" to eventCode, "alertTitle" to alertTitle,
                "alertMessage" to alertMessage, "createTime" to now
            ))
            seq
        }

    /**
     * A device put in pairing mode near the hub (its button pressed, or its pairing code entered): the hub's next
     * inclusion (POST v1/dev) registers it with this Z-Wave type and model.
     */
    fun putInPairingMode(hubId: String, type: Int, modelName: String, supportMasterPin: Boolean = false) = synchronized(store) {
        store.pairingDevices[hubId] = jsonOf("type" to type, "modelName" to modelName, "supportMasterPin" to supportMasterPin)
    }

    /** The cleaner's progress on a paid cleaning order (the app's OrderStatus values). */
    fun setOrderStatus(orderId: String, status: Int) = synchronized(store) {
        requireNotNull(store.orders[orderId]) { "no order $orderId" }.addProperty("paymentStatus", status)
    }

    /** An Airbnb account (the Airbnb side's data). With [airlock] its next sign-in first asks for the extra check. */
    fun addAirbnbAccount(email: String, password: String, airlock: Boolean = false): String = synchronized(store) {
        val userId = store.newId("")
        store.airbnbAccounts[email.lowercase()] = jsonOf(
            "email" to email.lowercase(), "password" to password, "userId" to userId,
            "airlock" to if (airlock) store.newId("airlock-") else null
        )
        userId
    }

    /** A place Google Places knows of. Returns its place id. */
    fun addPlace(name: String, lat: Double, lng: Double, type: String = "", address: String = "", openingHours: List<String> = emptyList()): String =
        synchronized(store) {
            val id = store.newId("place-")
            store.places[id] = jsonOf(
                "place_id" to id, "name" to name, "lat" to lat, "lng" to lng, "vicinity" to address,
                "formatted_address" to address, "types" to listOfNotNull(type.takeIf { it.isNotEmpty() }),
                "weekday_text" to openingHours
            )
            id
        }

    /** The verification mails asked for so far. */
    fun sentMails(): List<JsonObject> = synchronized(store) { store.mails.map { it.deepCopy() } }

    /** The next request fails with this HTTP status, as a broken server would. */
    fun failNextRequest(status: Int) {
        failNext = status
    }

    private fun handle(exchange: HttpExchange, outside: Boolean) {
        exchange.use { ex ->
            val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            // outside hosts are routed as "<host>/<path>"
            val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
            val path = (if (outside) "$host/" else "") + ex.requestURI.path.trimStart('/')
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
