package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * v1/prop/listing/airbnb... and v1/prop/reservations/update: a host links an Airbnb account, whose
 * listings become the host's properties and whose bookings become their reservations. The Airbnb
 * side is what a test set up with [BackendStandIn.airbnbAccount]; a token names its account.
 */
class ListingRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.get("v1/prop/listing/airbnb") { c -> signedIn(c) { _ -> listings(c) } }
        // the app sends the sync and the booking update without its tokens: the body names the host
        r.post("v1/prop/listing/airbnb/sync") { c -> host(c, c.str("hostId")) { uid -> sync(c, uid) } }
        r.get("v1/prop/listing/airbnb/verify-account") { c -> verify(c) }
        r.put("v1/prop/reservations/update") { c -> updateReservations(c) }
    }

    private inline fun host(c: Call, uid: String?, block: (String) -> Reply): Reply {
        store.extra.tokensSeen.add(c.path to (c.header("accessToken") ?: ""))
        return if (uid != null && store.users.containsKey(uid)) block(uid) else Reply.list(emptyList(), Codes.NOT_FOUND)
    }

    private fun accountOfToken(token: String?): JsonObject? =
        store.extra.airbnbAccounts.values.firstOrNull { token != null && it.str("token") == token }

    private fun listings(c: Call): Reply {
        val account = accountOfToken(c.query["a-token"]) ?: return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(account.getAsJsonArray("listings").map { it.asJsonObject.deepCopy() })
    }

    /** An account may be linked when no other host has linked it. */
    private fun verify(c: Call): Reply {
        val account = c.query["account"]
        if (account.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        val owner = store.extra.airbnbOwner[account.lowercase()]
        return Reply.code(if (owner == null || owner == c.uid) Codes.SUCCESS else Codes.NOT_ACCESSIBLE)
    }

    /** Each listing of the account becomes (once) a property of the host; the host's properties are answered. */
    private fun sync(c: Call, uid: String): Reply {
        val account = accountOfToken(c.str("airBnBAccessToken")) ?: return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        val name = account.str("account")!!
        val owner = store.extra.airbnbOwner[name]
        if (owner != null && owner != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        store.extra.airbnbOwner[name] = uid
        store.users[uid]?.addProperty("hasAirBnBAccessToken", true)
        for (item in account.getAsJsonArray("listings")) {
            val listing = item.asJsonObject
            val listingId = listing.str("propertyId")
            if (store.properties.values.any { it.str("airbnbListingId") == listingId }) continue
            val id = store.newId("prop-")
            store.properties[id] = jsonOf(
                "id" to id, "name" to listing.str("propertyName"), "type" to 0, "countryCode" to "", "timeZone" to "",
                "secureMode" to 0, "status" to 100, "gpsCoordinate" to null, "zipCode" to "", "wifiSsid" to "",
                "wifiPassword" to "", "wifiOtherInfo" to "", "imageUrl" to (listing.str("propertyImage") ?: ""),
                "userId" to uid, "countryName" to "", "cityName" to "", "addr1" to "", "addr2" to "", "addrOther" to "",
                "ruleCheckOutArrange" to null, "ruleAllowSmoking" to 0, "ruleAllowParty" to 0, "ruleLimitArea" to null,
                "ruleGarbage" to null, "locationInfoList" to JsonArray(), "airbnbListingId" to listingId
            )
        }
        importBookings(account)
        return Reply.list(store.propertiesOf(uid).map { it.deepCopy().apply {
            addProperty("status", PropertyRoutes.roomState(store, str("id")!!))
        } })
    }

    private fun updateReservations(c: Call): Reply {
        store.extra.tokensSeen.add(c.path to (c.header("accessToken") ?: ""))
        val account = accountOfToken(c.str("airBnBAccessToken")) ?: return Reply.code(Codes.NOT_ACCESSIBLE)
        val uid = c.str("userId") ?: return Reply.code(Codes.PARAMETER_ERROR)
        if (store.extra.airbnbOwner[account.str("account")!!] != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        importBookings(account)
        return Reply.ok()
    }

    /** The account's bookings of linked listings become reservations (once each). */
    private fun importBookings(account: JsonObject) {
        for (item in account.getAsJsonArray("bookings")) {
            val booking = item.asJsonObject
            val bookingId = booking.str("bookingId")
            if (store.reservations.values.any { it.str("airbnbBookingId") == bookingId }) continue
            val prop = store.properties.values.firstOrNull { it.str("airbnbListingId") == booking.str("listingId") } ?: continue
            val random = java.util.Random()
            val id = store.newId("resv-")
            store.reservations[id] = jsonOf(
                "reservId" to id, "propId" to prop.str("id"), "pinCode" to String.format("%06d", random.nextInt(1000000)),
                "activationCode" to String.format("%08d", random.nextInt(100000000)),
                "checkIn" to booking.get("checkIn").asLong, "checkOut" to booking.get("checkOut").asLong,
                "guestAdults" to 1, "guestChildrens" to 0, "guestInfants" to 0, "currentGuest" to false,
                "guestFirstName" to booking.str("guestName"), "guestLastName" to "", "guestEmail" to null,
                "guestImage" to null, "guestPhoneNo" to null, "payoutAmountFormatted" to null, "airbnbBookingId" to bookingId
            )
        }
    }
}

/**
 * An Airbnb host account as Airbnb holds it: its access token, listings (id -> name) and bookings
 * (listingId, checkIn, checkOut in seconds, guest name). Returns the account record.
 */
fun BackendStandIn.airbnbAccount(
    account: String, token: String, listings: Map<String, String>, bookings: List<Triple<String, Long, Long>> = emptyList(),
    guestName: String = "Guest"
): JsonObject = synchronized(store) {
    val record = jsonOf(
        "account" to account.lowercase(), "token" to token,
        "listings" to JsonArray().apply {
            listings.forEach { (id, name) -> add(jsonOf("propertyId" to id, "propertyName" to name, "propertyImage" to "")) }
        },
        "bookings" to JsonArray().apply {
            bookings.forEachIndexed { i, (listingId, checkIn, checkOut) ->
                add(jsonOf("bookingId" to "$token-$i", "listingId" to listingId, "checkIn" to checkIn, "checkOut" to checkOut, "guestName" to guestName))
            }
        }
    )
    store.extra.airbnbAccounts[account.lowercase()] = record
    record.deepCopy()
}
