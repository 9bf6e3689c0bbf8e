// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's Airbnb listing paths.
package standin.backend

import com.google.gson.JsonArray

/**
 * v1/prop/listing/airbnb...: linking the host's Airbnb account and making properties of its listings.
 * The listings themselves are the Airbnb side's data: a test hands them over with addAirbnbListing.
 */
class AirbnbRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.get("v1/prop/listing/airbnb/verify-account") { c -> user(c) { uid -> verify(c, uid) } }
        r.post("v1/prop/listing/airbnb/sync") { c -> named(c, "hostId") { uid -> sync(c, uid) } }
        r.get("v1/prop/listing/airbnb") { c -> user(c) { uid -> listings(c, uid) } }
    }

    /** An Airbnb account can be linked to one user only. */
    private fun verify(c: Call, uid: String): Reply {
        val account = c.query["account"]
        if (account.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        val owner = store.airbnbLinks.entries.firstOrNull { it.value.str("account").equals(account, ignoreCase = true) }?.key
        return Reply.code(if (owner == null || owner == uid) Codes.SUCCESS else Codes.NOT_ACCESSIBLE)
    }

    private fun sync(c: Call, uid: String): Reply {
        // a re-sync names only the host: the account linked before is synchronised again
        val account = c.str("airBnBAccount").takeUnless { it.isNullOrBlank() } ?: store.airbnbLinks[uid]?.str("account")
        val token = c.str("airBnBAccessToken").takeUnless { it.isNullOrBlank() } ?: store.airbnbLinks[uid]?.str("token")
        if (account.isNullOrBlank() || token.isNullOrBlank()) return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        if ((c.str("hostId") ?: uid) != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        val owner = store.airbnbLinks.entries.firstOrNull { it.value.str("account").equals(account, ignoreCase = true) }?.key
        if (owner != null && owner != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        // an account Airbnb knows of must come with a token Airbnb issued for it
        if (store.airbnbAccounts.containsKey(account.lowercase()) && store.airbnbTokens[token] != account.lowercase())
            return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        store.airbnbLinks[uid] = jsonOf("account" to account, "token" to token)
        store.users.getValue(uid).addProperty("hasAirBnBAccessToken", true)
        for (listing in store.airbnbListings[account] ?: emptyList<com.google.gson.JsonObject>()) {
            val listingId = listing.str("listingId")!!
            if (store.propertyListing.containsValue(listingId)) continue
            val id = store.newId("prop-")
            store.properties[id] = jsonOf(
                "id" to id, "name" to listing.str("name"), "type" to 0, "countryCode" to "", "timeZone" to "",
                "secureMode" to 0, "status" to 0, "gpsCoordinate" to "${listing.get("lat")} ${listing.get("lng")}", "zipCode" to "", "wifiSsid" to "",
                "wifiPassword" to "", "wifiOtherInfo" to "", "imageUrl" to (listing.str("image") ?: ""), "userId" to uid,
                "countryName" to "", "cityName" to "", "addr1" to "", "addr2" to "", "addrOther" to "",
                "ruleCheckOutArrange" to null, "ruleAllowSmoking" to 0, "ruleAllowParty" to 0, "ruleLimitArea" to null,
                "ruleGarbage" to null, "locationInfoList" to JsonArray()
            )
            store.propertyListing[id] = listingId
        }
        // no listing on the account and no property of the host's: nothing to connect
        if (store.propertiesOf(uid).isEmpty()) return Reply.list(emptyList(), Codes.NOT_FOUND)
        return Reply.list(store.propertiesOf(uid).map { it.deepCopy().apply { addProperty("status", PropertyRoutes.roomState(store, it.str("id")!!)) } })
    }

    /** The listings of the account the token belongs to, named by their property once synchronised. */
    private fun listings(c: Call, uid: String): Reply {
        val link = store.airbnbLinks[uid]
        if (link == null || link.str("token") != c.query["a-token"]) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        val items = (store.airbnbListings[link.str("account")] ?: emptyList<com.google.gson.JsonObject>()).map { l ->
            val propId = store.propertyListing.entries.firstOrNull { it.value == l.str("listingId") }?.key
            jsonOf("propertyId" to (propId ?: ""), "propertyName" to l.str("name"), "propertyImage" to (l.str("image") ?: ""))
        }
        return Reply.list(items)
    }
}
