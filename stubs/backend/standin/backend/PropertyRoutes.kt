package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** v1/prop...: a host's properties, their settings, alerts, dashboard and reservations. */
class PropertyRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/prop") { c -> user(c) { uid -> create(c, uid) } }
        r.get("v1/prop") { c -> signedIn(c) { uid -> find(c, uid) } }
        r.put("v1/prop/{id}") { c -> ownProperty(c, "id") { _, id -> update(c, id) } }
        r.delete("v1/prop/{id}") { c -> ownProperty(c, "id") { _, id -> delete(id) } }
    }

    private fun create(c: Call, uid: String): Reply {
        val name = c.str("name")
        if (name.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        val id = store.newId("prop-")
        store.properties[id] = jsonOf(
            "id" to id, "name" to name, "type" to (c.int("type") ?: 0), "countryCode" to (c.str("countryCode") ?: ""),
            "timeZone" to (c.str("timeZone") ?: ""), "secureMode" to 0, "status" to 0, "gpsCoordinate" to c.str("gps"),
            "zipCode" to (c.str("zipCode") ?: ""), "wifiSsid" to (c.str("wifiSsid") ?: ""),
            "wifiPassword" to (c.str("wifiPass") ?: ""), "wifiOtherInfo" to "", "imageUrl" to "", "userId" to uid,
            "countryName" to "", "cityName" to "", "addr1" to "", "addr2" to "", "addrOther" to (c.str("addrOther") ?: ""),
            "ruleCheckOutArrange" to c.str("ruleCheckOutArrange"), "ruleAllowSmoking" to (c.int("ruleAllowSmoking") ?: 0),
            "ruleAllowParty" to (c.int("ruleAllowParty") ?: 0), "ruleLimitArea" to c.str("ruleLimitArea"),
            "ruleGarbage" to c.str("ruleGarbage"), "locationInfoList" to JsonArray()
        )
        return Reply.one(answer(id))
    }

    private fun find(c: Call, uid: String): Reply {
        val propId = c.query["propid"]
        if (propId != null) {
            if (!store.properties.containsKey(propId)) return Reply.list(emptyList(), Codes.NOT_FOUND)
            if (!store.ownsProperty(uid, propId)) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
            return Reply.list(listOf(answer(propId)))
        }
        val userId = c.query["userId"] ?: uid
        if (userId != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(store.propertiesOf(uid).map { answer(it.str("id")!!) })
    }

    private fun update(c: Call, id: String): Reply {
        val prop = store.properties.getValue(id)
        val body = c.body ?: return Reply.code(Codes.PARAMETER_ERROR)
        // the body names the Wi-Fi password wifiPass; the property keeps it as wifiPassword
        for ((key, value) in body.entrySet()) {
            if (value.isJsonNull) continue
            val field = if (key == "wifiPass") "wifiPassword" else key
            if (field in UPDATABLE) prop.add(field, value)
        }
        return Reply.one(answer(id))
    }

    private fun delete(id: String): Reply {
        store.properties.remove(id)
        store.reservations.values.removeAll { it.str("propId") == id }
        return Reply.ok()
    }

    /** The property as answered: its room state is worked out from the reservations. */
    private fun answer(id: String): JsonObject = store.properties.getValue(id).deepCopy().apply {
        addProperty("status", roomState(store, id))
    }

    companion object {
        private val UPDATABLE = setOf(
            "addrOther", "name", "ruleAllowParty", "ruleAllowSmoking", "ruleCheckOutArrange", "ruleGarbage",
            "ruleLimitArea", "type", "wifiOtherInfo", "wifiPassword", "wifiSsid"
        )

        /** 200 (in use) while a stay runs, else 100 (ready). */
        fun roomState(store: Store, propId: String): Int {
            val now = store.now()
            val inUse = store.reservations.values.any {
                it.str("propId") == propId && it.get("checkIn").asLong <= now && now < it.get("checkOut").asLong
            }
            return if (inUse) 200 else 100
        }
    }
}
