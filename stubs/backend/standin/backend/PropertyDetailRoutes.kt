package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * v1/prop/{id}/...: what a host reads and sets on one property beside its record: dashboard, sensor
 * history, alerts, secure mode, check-out, local info, reservations and messages to their guests.
 */
class PropertyDetailRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.get("v1/prop/{id}/dashboard") { c -> ownProperty(c, "id") { _, id -> dashboard(id) } }
        r.get("v1/prop/{id}/sens-his") { c -> ownProperty(c, "id") { _, id -> sensorHistory(c, id) } }
        r.put("v1/prop/{id}/secure-mode") { c -> ownProperty(c, "id") { _, id -> secureMode(c, id) } }
        r.post("v1/prop/{id}/checkout") { c -> ownProperty(c, "id") { _, id -> checkout(id) } }
        r.get("v1/prop/{id}/alert-his") { c -> ownProperty(c, "id") { _, id -> Reply.list(alertsOf(id)) } }
        r.delete("v1/prop/{id}/alert-his") { c -> ownProperty(c, "id") { _, id -> deleteAlerts(c, id) } }
        r.post("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> setLocalInfo(c, id) } }
        r.get("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> Reply.list(localInfo(id)) } }
        r.delete("v1/prop/{id}/local-info") { c -> ownProperty(c, "id") { _, id -> clearLocalInfo(id) } }
        r.get("v1/prop/{id}/reservations") { c -> ownProperty(c, "id") { _, id -> Reply.list(reservationsOf(id)) } }
        r.post("v1/prop/{id}/reservations/{reservId}/message") { c -> ownProperty(c, "id") { _, id -> reservation(c, id) { message(c, it) } } }
        r.put("v1/prop/{id}/reservations/{reservId}/adjust-checkinout") { c -> ownProperty(c, "id") { _, id -> reservation(c, id) { adjust(it) } } }
        r.get("v1/prop/has-package") { c -> signedIn(c) { uid -> hasPackage(c, uid) } }
    }

    private inline fun reservation(c: Call, propId: String, block: (JsonObject) -> Reply): Reply {
        val res = store.reservations[c.param("reservId")]
        return if (res == null || res.str("propId") != propId) Reply.code(Codes.NOT_FOUND) else block(res)
    }

    private fun reservationsOf(propId: String): List<JsonObject> =
        store.reservations.values.filter { it.str("propId") == propId }.sortedBy { it.get("checkIn").asLong }.map { res ->
            res.deepCopy().apply { addProperty("currentGuest", running(this)) }
        }

    private fun running(res: JsonObject): Boolean {
        val now = store.now()
        return res.get("checkIn").asLong <= now && now < res.get("checkOut").asLong
    }

    private fun alertsOf(propId: String): List<JsonObject> =
        store.alerts.filter { it.str("propId") == propId }.sortedByDescending { it.get("createTime").asLong }.map { it.deepCopy() }

    private fun dashboard(propId: String): Reply {
        val now = store.now()
        val reservations = reservationsOf(propId)
        val hub = store.hubs.values.firstOrNull { it.str("propId") == propId }
        return Reply.one(jsonOf(
            "propId" to propId,
            "property" to store.properties.getValue(propId).deepCopy().apply {
                addProperty("status", PropertyRoutes.roomState(store, propId))
            },
            "currentReservedGuest" to reservations.firstOrNull { it.get("currentGuest").asBoolean },
            "nextReservedGuest" to reservations.filter { it.get("checkIn").asLong > now },
            "alertList" to alertsOf(propId),
            "deviceStatusList" to store.devices.filterKeys { store.deviceProperty[it] == propId }.values.map { it.deepCopy() },
            "zHub" to hub?.deepCopy()?.apply {
                add("deviceList", JsonArray().apply {
                    store.devices.values.filter { it.str("zHubId") == hub.str("id") }.forEach { add(it.deepCopy()) }
                })
            }
        ))
    }

    private fun sensorHistory(c: Call, propId: String): Reply {
        val category = c.query["dev-cat"]?.takeIf { it.isNotBlank() }?.toIntOrNull()
        val offset = c.query["offset"]?.toIntOrNull() ?: 0
        val limit = c.query["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
        if (offset < 0 || limit < 0) return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        val items = store.sensorHistory
            .filter { it.str("propId") == propId && (category == null || it.get("devCategory").asInt == category) }
            .sortedByDescending { it.get("eventTime").asLong }
        return Reply.list(items.drop(offset).take(limit).map { it.deepCopy() })
    }

    private fun secureMode(c: Call, propId: String): Reply {
        val mode = c.int("mode") ?: return Reply.code(Codes.PARAMETER_ERROR)
        if (mode !in 0..1) return Reply.code(Codes.PARAMETER_ERROR)
        store.properties.getValue(propId).addProperty("secureMode", mode)
        return Reply.ok()
    }

    /** The running stay ends now. */
    private fun checkout(propId: String): Reply {
        val stay = store.reservations.values.firstOrNull { it.str("propId") == propId && running(it) }
            ?: return Reply.code(Codes.NOT_FOUND)
        stay.addProperty("checkOut", store.now())
        return Reply.ok()
    }

    private fun deleteAlerts(c: Call, propId: String): Reply {
        val seqs = c.body?.getAsJsonArray("seq")?.map { it.asLong }?.toSet() ?: return Reply.code(Codes.PARAMETER_ERROR)
        store.alerts.removeAll { it.str("propId") == propId && it.get("seq").asLong in seqs }
        return Reply.ok()
    }

    private fun localInfo(propId: String): List<JsonObject> =
        (store.properties.getValue(propId).getAsJsonArray("locationInfoList") ?: JsonArray()).map { it.asJsonObject.deepCopy() }

    private fun setLocalInfo(c: Call, propId: String): Reply {
        val list = c.body?.getAsJsonArray("localInfoList") ?: return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        val kept = JsonArray()
        for (item in list) {
            val info = item.asJsonObject
            kept.add(jsonOf(
                "googlePlaceId" to (info.str("googlePlaceId") ?: ""), "name" to (info.str("name") ?: ""),
                "otherInfo" to (info.str("otherInfo") ?: "")
            ))
        }
        store.properties.getValue(propId).add("locationInfoList", kept)
        return Reply.list(localInfo(propId))
    }

    private fun clearLocalInfo(propId: String): Reply {
        store.properties.getValue(propId).add("locationInfoList", JsonArray())
        return Reply.ok()
    }

    private fun message(c: Call, res: JsonObject): Reply {
        val lines = c.body?.getAsJsonArray("messageList")?.map { it.asString }
        if (lines.isNullOrEmpty()) return Reply.code(Codes.PARAMETER_ERROR)
        store.guestMessages.getOrPut(res.str("reservId")!!) { ArrayList() }
            .add(jsonOf("messageList" to lines, "sentTime" to store.now()))
        return Reply.ok()
    }

    /** An instant invite: a stay that starts later is opened for the guest from now on. */
    private fun adjust(res: JsonObject): Reply {
        val now = store.now()
        if (res.get("checkOut").asLong <= now) return Reply.code(Codes.NOT_ALLOWED)
        if (res.get("checkIn").asLong > now) res.addProperty("checkIn", now)
        return Reply.ok()
    }

    private fun hasPackage(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(store.propertiesOf(uid).map { prop ->
            val id = prop.str("id")!!
            jsonOf(
                "propHasPackage" to store.hubs.values.any { it.str("propId") == id && it.str("subsId") != null },
                "propId" to id, "propName" to prop.str("name"), "propImage" to prop.str("imageUrl")
            )
        })
    }
}

/** A device reports an event: it lands in its property's sensor history. Returns the history entry. */
fun BackendStandIn.sensorEvent(devId: String, eventCode: Int, data1: String? = null, data2: String? = null): JsonObject =
    synchronized(store) {
        val dev = store.devices.getValue(devId)
        val entry = jsonOf(
            "devId" to devId, "propId" to store.deviceProperty[devId], "zHubId" to dev.str("zHubId"),
            "devName" to dev.str("name"), "devCategory" to dev.get("type").asInt / 1000, "data1" to data1,
            "data2" to data2, "eventCode" to eventCode, "eventTime" to store.now()
        )
        store.sensorHistory.add(entry)
        entry.deepCopy()
    }

/** An alert (intrusion, smoke, gas ...) is raised at the property. Returns the alert. */
fun BackendStandIn.raiseAlert(propId: String, alertType: Int, title: String, message: String): JsonObject = synchronized(store) {
    val alert = jsonOf(
        "propId" to propId, "seq" to store.alerts.size + 1L + (store.alerts.maxOfOrNull { it.get("seq").asLong } ?: 0L),
        "alertType" to alertType, "alertTitle" to title, "alertMessage" to message, "createTime" to store.now()
    )
    store.alerts.add(alert)
    alert.deepCopy()
}
