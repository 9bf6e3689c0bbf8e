// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's guest paths.
package standin.backend

import com.google.gson.JsonObject

/** v1/guest...: a guest activates a stay with the entry code, then reads it, its dashboard and alerts. */
class GuestRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/guest") { c -> user(c) { uid -> activate(c, uid) } }
        r.get("v1/guest/{userId}/reserv") { c -> own(c) { uid -> stays(uid) } }
        r.get("v1/guest/{userId}/reserv/{reservId}/dashboard") { c -> own(c) { uid -> stay(c, uid) { dashboard(it) } } }
        r.put("v1/guest/{userId}/reserv/{reservId}/secure-mode") { c -> own(c) { uid -> stay(c, uid) { secureMode(c, it) } } }
        r.delete("v1/guest/{userId}/reserv/{reservId}/alert-his") { c -> own(c) { uid -> stay(c, uid) { deleteAlerts(c, it) } } }
    }

    private inline fun own(call: Call, block: (String) -> Reply): Reply = signedIn(call) { uid ->
        if (call.param("userId") != uid) Reply.code(Codes.NOT_ACCESSIBLE) else block(uid)
    }

    private inline fun stay(call: Call, uid: String, block: (JsonObject) -> Reply): Reply {
        val reservId = call.param("reservId")
        if (!store.reservations.containsKey(reservId)) return Reply.code(Codes.NOT_FOUND)
        val stay = store.stayOf(uid, reservId) ?: return Reply.code(Codes.NOT_ACCESSIBLE)
        return block(stay)
    }

    private fun activate(c: Call, uid: String): Reply {
        val code = c.str("activationCode")
        if (code.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        if ((c.str("userId") ?: uid) != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        val reservation = store.reservations.values.firstOrNull { it.str("activationCode") == code }
            ?: return Reply.code(Codes.NOT_FOUND)
        val reservId = reservation.str("reservId")!!
        val stays = store.guestStays.getOrPut(uid) { ArrayList() }
        val already = stays.contains(reservId)
        if (!already) stays.add(reservId)
        val guest = jsonOf(
            "userId" to uid, "reservId" to reservId,
            "checkIn" to reservation.get("checkIn").asLong, "checkOut" to reservation.get("checkOut").asLong,
            "propId" to reservation.str("propId"), "activationCode" to code, "pinCode" to (reservation.str("pinCode") ?: "")
        )
        return Reply.one(guest, if (already) Codes.ALREADY_EXIST else Codes.SUCCESS)
    }

    private fun stays(uid: String): Reply {
        val items = (store.guestStays[uid] ?: emptyList<String>()).mapNotNull { store.reservations[it] }.map { res ->
            val prop = store.properties[res.str("propId")] ?: JsonObject()
            val host = prop.str("userId")?.let { store.users[it] }
            val reservId = res.str("reservId")!!
            jsonOf(
                "reservId" to reservId, "userId" to uid,
                "status" to PropertyRoutes.roomState(store, prop.str("id") ?: ""),
                "checkIn" to res.get("checkIn").asLong, "checkOut" to res.get("checkOut").asLong,
                "propName" to prop.str("name"), "imageUrl" to prop.str("imageUrl"), "zipCode" to prop.str("zipCode"),
                "pinCode" to res.str("pinCode"), "addrOther" to prop.str("addrOther"),
                "wifiSsid" to prop.str("wifiSsid"), "wifiPassword" to prop.str("wifiPassword"),
                "wifiOtherInfo" to prop.str("wifiOtherInfo"), "gpsCoordinate" to prop.str("gpsCoordinate"),
                "ruleAllowSmoking" to (prop.get("ruleAllowSmoking")?.asInt ?: 0),
                "ruleAllowParty" to (prop.get("ruleAllowParty")?.asInt ?: 0),
                "ruleGarbage" to prop.str("ruleGarbage"), "ruleLimitArea" to prop.str("ruleLimitArea"),
                "ruleCheckOutArrange" to prop.str("ruleCheckOutArrange"),
                "secureMode" to (store.reservationSecureMode[reservId] ?: prop.get("secureMode")?.asInt ?: 0),
                "hostName" to (host?.str("name") ?: ""), "hostImageUrl" to host?.str("imageUrl"),
                "localInfoList" to (prop.get("locationInfoList") ?: com.google.gson.JsonArray())
            )
        }
        return Reply.list(items)
    }

    private fun dashboard(res: JsonObject): Reply {
        val propId = res.str("propId")!!
        val checkIn = res.get("checkIn").asLong
        val alerts = store.alerts.filter { it.str("propId") == propId && it.get("createTime").asLong >= checkIn }
        val devices = store.devices.filterKeys { store.deviceProperty[it] == propId }.values
        return Reply.one(jsonOf(
            "reservId" to res.str("reservId"), "checkIn" to checkIn, "checkOut" to res.get("checkOut").asLong,
            "alertList" to alerts, "deviceStatusList" to devices.toList()
        ))
    }

    private fun secureMode(c: Call, res: JsonObject): Reply {
        val mode = c.int("mode") ?: return Reply.code(Codes.PARAMETER_ERROR)
        if (mode !in 0..1) return Reply.code(Codes.PARAMETER_ERROR)
        store.reservationSecureMode[res.str("reservId")!!] = mode
        return Reply.ok()
    }

    private fun deleteAlerts(c: Call, res: JsonObject): Reply {
        val propId = res.str("propId")
        val seqs = c.body?.getAsJsonArray("seq")?.map { it.asLong }?.toSet() ?: return Reply.code(Codes.PARAMETER_ERROR)
        // the app names the alerts by seq, or (an empty seq) by their alert types
        val types = c.body?.getAsJsonArray("alertType")?.map { it.asInt }?.toSet() ?: emptySet()
        store.alerts.removeAll { it.str("propId") == propId && (it.get("seq").asLong in seqs || it.get("alertType").asInt in types) }
        return Reply.ok()
    }
}
