// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's property paths.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** v1/prop...: a host's properties, their settings, alerts, dashboard and reservations. */
class PropertyRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/prop") { c -> user(c) { uid -> create(c, uid) } }
        r.get("v1/prop") { c -> signedIn(c) { uid -> find(c, uid) } }
        r.get("v1/prop/has-package") { c -> signedIn(c) { uid -> hasPackage(c, uid) } }
        r.put("v1/prop/reservations/update") { c -> named(c, "userId") { uid -> refreshReservations(c, uid) } }
        r.put("v1/prop/{id}") { c -> ownProperty(c, "id") { _, id -> update(c, id) } }
        r.delete("v1/prop/{id}") { c -> ownProperty(c, "id") { _, id -> delete(id) } }
        r.put("v1/prop/{id}/secure-mode") { c -> ownProperty(c, "id") { _, id -> secureMode(c, id) } }
        r.post("v1/prop/{id}/checkout") { c -> ownProperty(c, "id") { _, id -> checkout(id) } }
        r.get("v1/prop/{id}/alert-his") { c -> ownProperty(c, "id") { _, id -> Reply.list(alertsOf(id)) } }
        r.delete("v1/prop/{id}/alert-his") { c -> ownProperty(c, "id") { _, id -> deleteAlerts(c, id) } }
        r.get("v1/prop/{id}/dashboard") { c -> ownProperty(c, "id") { _, id -> dashboard(id) } }
        r.get("v1/prop/{id}/sens-his") { c -> ownProperty(c, "id") { _, id -> sensorHistory(c, id) } }
        // a POST without a body reads the info in the lang asked for; with a body it adds one
        r.post("v1/prop/{id}/prop-info") { c -> ownProperty(c, "id") { _, id -> if (c.body == null) readInfo(c, id) else writeInfo(c, id, true) } }
        r.put("v1/prop/{id}/prop-info") { c -> ownProperty(c, "id") { _, id -> writeInfo(c, id, false) } }
        r.delete("v1/prop/{id}/prop-info") { c -> ownProperty(c, "id") { _, id -> store.propertyInfo.remove(id); Reply.ok() } }
        // the same pair for booking sites: no body reads the site named by the siteName query
        r.post("v1/prop/{id}/prop-book-site") { c -> ownProperty(c, "id") { _, id -> if (c.body == null) readSite(c, id) else writeSite(c, id, true) } }
        r.put("v1/prop/{id}/prop-book-site") { c -> ownProperty(c, "id") { _, id -> writeSite(c, id, false) } }
        r.delete("v1/prop/{id}/prop-book-site") { c -> ownProperty(c, "id") { _, id -> deleteSite(c, id) } }
        r.get("v1/prop/{id}/reservations") { c -> ownProperty(c, "id") { _, id -> Reply.list(reservationsOf(id)) } }
        r.post("v1/prop/{id}/reservations/{reservId}/message") { c -> ownProperty(c, "id") { _, id -> reservation(c, id) { message(c, it) } } }
        r.put("v1/prop/{id}/reservations/{reservId}/adjust-checkinout") { c -> ownProperty(c, "id") { _, id -> reservation(c, id) { earlyCheckIn(it) } } }
        r.post("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> setLocalInfo(c, id) } }
        r.get("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> Reply.list(localInfo(id)) } }
        r.put("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> updateLocalInfo(c, id) } }
        r.delete("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> store.properties.getValue(id).add("locationInfoList", JsonArray()); Reply.ok() } }
    }

    private fun hasPackage(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(store.propertiesOf(uid).map { prop ->
            val id = prop.str("id")!!
            val packaged = store.hubs.values.any { hub ->
                hub.str("propId") == id && hub.str("subsId")?.let { sid ->
                    store.subscriptions[sid]?.let { it.get("status").asInt == 1 && it.get("expireTime").asLong > store.now() }
                } == true
            }
            jsonOf("propHasPackage" to packaged, "propId" to id, "propName" to prop.str("name"), "propImage" to prop.str("imageUrl"))
        })
    }

    /** Reservations are fetched from Airbnb with the host's token: the token is kept for the account. */
    private fun refreshReservations(c: Call, uid: String): Reply {
        // the update after the listing choice names only the user: the linked account's token is used, as the sync does
        val token = c.str("airBnBAccessToken").takeUnless { it.isNullOrBlank() } ?: store.airbnbLinks[uid]?.str("token")
        if (token.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        if ((c.str("userId") ?: uid) != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        val link = store.airbnbLinks[uid] ?: return Reply.code(Codes.NOT_FOUND)
        link.addProperty("token", token)
        store.users.getValue(uid).addProperty("hasAirBnBAccessToken", true)
        return Reply.ok()
    }

    private fun secureMode(c: Call, id: String): Reply {
        val mode = c.int("mode")
        if (mode == null || mode !in 0..1) return Reply.code(Codes.PARAMETER_ERROR)
        store.properties.getValue(id).addProperty("secureMode", mode)
        return Reply.ok()
    }

    /** Ends the stay under way now. */
    private fun checkout(id: String): Reply {
        val now = store.now()
        val current = reservationsOf(id).firstOrNull { it.get("currentGuest").asBoolean } ?: return Reply.code(Codes.NOT_FOUND)
        store.reservations.getValue(current.str("reservId")!!).addProperty("checkOut", now)
        return Reply.ok()
    }

    private fun alertsOf(id: String): List<JsonObject> =
        store.alerts.filter { it.str("propId") == id }.sortedByDescending { it.get("createTime").asLong }

    private fun deleteAlerts(c: Call, id: String): Reply {
        val seqs = c.body?.getAsJsonArray("seq")?.map { it.asLong }?.toSet() ?: return Reply.code(Codes.PARAMETER_ERROR)
        // the app names the alerts by seq, or (an empty seq) by their alert types
        val types = c.body?.getAsJsonArray("alertType")?.map { it.asInt }?.toSet() ?: emptySet()
        store.alerts.removeAll { it.str("propId") == id && (it.get("seq").asLong in seqs || it.get("alertType").asInt in types) }
        return Reply.ok()
    }

    private fun dashboard(id: String): Reply {
        val reservations = reservationsOf(id)
        val now = store.now()
        val hub = store.hubs.values.firstOrNull { it.str("propId") == id }
        return Reply.one(jsonOf(
            "propId" to id, "property" to answer(id),
            "currentReservedGuest" to reservations.firstOrNull { it.get("currentGuest").asBoolean },
            "nextReservedGuest" to reservations.filter { it.get("checkIn").asLong > now },
            "alertList" to alertsOf(id),
            "deviceStatusList" to store.devices.filterKeys { store.deviceProperty[it] == id }.values.toList(),
            "zHub" to hub?.let { HubRoutes.answer(store, it.str("id")!!) }
        ))
    }

    /** dev-cat names a device category, the thousands of the device model codes (2000 for every lock model). */
    private fun sensorHistory(c: Call, id: String): Reply {
        val category = c.query["dev-cat"]?.toIntOrNull()
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        if (offset < 0 || limit < 0) return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        val rows = store.sensorHistory
            .filter { it.str("propId") == id && (category == null || category == 0 || it.get("devCategory").asInt / 1000 == category / 1000) }
            .sortedByDescending { it.get("eventTime").asLong }
        return Reply.list(rows.drop(offset).take(limit))
    }

    private fun readInfo(c: Call, id: String): Reply {
        val infos = store.propertyInfo[id] ?: return Reply.list(emptyList())
        val lang = c.query["lang"]
        return Reply.list(if (lang.isNullOrEmpty()) infos.values.toList() else listOfNotNull(infos[lang]))
    }

    private fun writeInfo(c: Call, id: String, create: Boolean): Reply {
        val lang = c.str("languageCode")
        if (lang.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        val infos = store.propertyInfo.getOrPut(id) { LinkedHashMap() }
        if (create && infos.containsKey(lang)) return Reply.one(infos[lang], Codes.ALREADY_EXIST)
        if (!create && !infos.containsKey(lang)) return Reply.code(Codes.NOT_FOUND)
        val info = jsonOf("languageCode" to lang, "address" to (c.str("address") ?: ""), "rule" to (c.str("rule") ?: ""))
        infos[lang] = info
        return Reply.one(info)
    }

    private fun readSite(c: Call, id: String): Reply {
        val sites = store.bookingSites[id] ?: return Reply.list(emptyList())
        val name = c.query["siteName"]
        return Reply.list(if (name.isNullOrEmpty()) sites.values.toList() else listOfNotNull(sites[name]))
    }

    private fun writeSite(c: Call, id: String, create: Boolean): Reply {
        val name = c.str("siteName")
        if (name.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        val sites = store.bookingSites.getOrPut(id) { LinkedHashMap() }
        if (create && sites.containsKey(name)) return Reply.one(sites[name], Codes.ALREADY_EXIST)
        if (!create && !sites.containsKey(name)) return Reply.code(Codes.NOT_FOUND)
        val site = jsonOf("siteName" to name, "iCalUrl" to (c.str("iCalUrl") ?: ""))
        sites[name] = site
        return Reply.one(site)
    }

    private fun deleteSite(c: Call, id: String): Reply {
        val name = c.str("siteName") ?: return Reply.code(Codes.PARAMETER_ERROR)
        return Reply.code(if (store.bookingSites[id]?.remove(name) != null) Codes.SUCCESS else Codes.NOT_FOUND)
    }

    /** The property's reservations by check-in; the one under way now is the current guest. */
    private fun reservationsOf(id: String): List<JsonObject> {
        val now = store.now()
        return store.reservations.values.filter { it.str("propId") == id }.sortedBy { it.get("checkIn").asLong }.map {
            it.deepCopy().apply { addProperty("currentGuest", get("checkIn").asLong <= now && now < get("checkOut").asLong) }
        }
    }

    private inline fun reservation(c: Call, propId: String, block: (JsonObject) -> Reply): Reply {
        val res = store.reservations[c.param("reservId")]
        if (res == null || res.str("propId") != propId) return Reply.code(Codes.NOT_FOUND)
        return block(res)
    }

    private fun message(c: Call, res: JsonObject): Reply {
        val messages = c.body?.getAsJsonArray("messageList")?.map { it.asString }
        if (messages.isNullOrEmpty()) return Reply.code(Codes.PARAMETER_ERROR)
        val list = store.guestMessages.getOrPut(res.str("reservId")!!) { ArrayList() }
        messages.forEach { list.add(jsonOf("message" to it, "time" to store.now())) }
        return Reply.ok()
    }

    /** Lets the guest in now, before the booked check-in. */
    private fun earlyCheckIn(res: JsonObject): Reply {
        val now = store.now()
        if (res.get("checkOut").asLong <= now) return Reply.code(Codes.NOT_ALLOWED)
        if (res.get("checkIn").asLong > now) res.addProperty("checkIn", now)
        return Reply.ok()
    }

    private fun localInfo(id: String): List<JsonObject> =
        store.properties.getValue(id).getAsJsonArray("locationInfoList")?.map { it.asJsonObject } ?: emptyList()

    private fun setLocalInfo(c: Call, id: String): Reply {
        val list = c.body?.getAsJsonArray("localInfoList") ?: return Reply.code(Codes.PARAMETER_ERROR)
        val items = JsonArray()
        for (e in list) {
            val o = e.asJsonObject
            if (o.str("googlePlaceId").isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
            items.add(jsonOf("googlePlaceId" to o.str("googlePlaceId"), "name" to (o.str("name") ?: ""), "otherInfo" to (o.str("otherInfo") ?: "")))
        }
        store.properties.getValue(id).add("locationInfoList", items)
        return Reply.list(localInfo(id))
    }

    /** Changes one place (by googlePlaceId) of the list. */
    private fun updateLocalInfo(c: Call, id: String): Reply {
        val placeId = c.str("googlePlaceId") ?: return Reply.code(Codes.PARAMETER_ERROR)
        val item = localInfo(id).firstOrNull { it.str("googlePlaceId") == placeId } ?: return Reply.code(Codes.NOT_FOUND)
        c.str("name")?.let { item.addProperty("name", it) }
        c.str("otherInfo")?.let { item.addProperty("otherInfo", it) }
        return Reply.one(item)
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
        store.alerts.removeAll { it.str("propId") == id }
        store.propertyInfo.remove(id)
        store.bookingSites.remove(id)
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
