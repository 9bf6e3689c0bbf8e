// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's device paths.
package standin.backend

import com.google.gson.JsonObject

/** v1/dev...: sensors and locks paired to a hub: registration, listing, renaming, commands, removal. */
class DeviceRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/dev") { c -> user(c) { uid -> create(c, uid) } }
        r.get("v1/dev") { c -> signedIn(c) { uid -> list(c, uid) } }
        r.put("v1/dev/{id}") { c -> ownDevice(c) { id -> update(c, id) } }
        // the host's devices, and the door lock of a guest's current stay
        r.put("v1/dev/{id}/control") { c -> signedIn(c) { uid -> currentStay(c, uid)?.let { control(c, c.param("id"), it) } ?: ownDevice(c) { id -> control(c, id) } } }
        r.delete("v1/dev/{id}") { c -> ownDevice(c) { id -> delete(id) } }
    }

    private inline fun ownDevice(c: Call, block: (String) -> Reply): Reply = signedIn(c) { uid ->
        val device = store.devices[c.param("id")]
        when {
            device == null -> Reply.code(Codes.NOT_FOUND)
            device.str("userId") != uid -> Reply.code(Codes.NOT_ACCESSIBLE)
            else -> block(c.param("id"))
        }
    }

    private fun create(c: Call, uid: String): Reply {
        val hubId = c.str("zHubId")
        if (hubId.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        val hub = store.hubs[hubId] ?: return Reply.code(Codes.NOT_FOUND)
        if (hub.str("userId") != uid || (c.str("userId") ?: uid) != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        val propId = c.str("propId")?.takeIf { it.isNotEmpty() } ?: hub.str("propId")!!
        if (propId != hub.str("propId")) return Reply.code(Codes.PARAMETER_ERROR)
        // the hub includes the device that is in pairing mode near it; with none, nothing joins
        val joining = store.pairingDevices.remove(hubId) ?: return Reply.code(Codes.NOT_FOUND)
        val id = store.newId("dev-")
        store.devices[id] = jsonOf(
            "id" to id, "modelName" to joining.str("modelName"), "name" to (c.str("name") ?: ""), "type" to joining.get("type").asInt,
            "userId" to uid, "zHubId" to hubId, "note" to (c.str("note") ?: ""), "multiLinkType" to (c.int("multiLinkType") ?: 0),
            "statusValue1" to 0, "statusValue2" to 0, "statusValue3" to 0, "statusValue4" to 0,
            "supportMasterPin" to joining.get("supportMasterPin").asBoolean, "tamperStatus" to 0, "batteryStatus" to 100, "productImageUrl" to ""
        )
        store.deviceProperty[id] = propId
        return Reply.one(store.devices.getValue(id))
    }

    private fun list(c: Call, uid: String): Reply {
        if ((c.query["userid"] ?: uid) != uid) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(store.devices.values.filter { it.str("userId") == uid })
    }

    private fun update(c: Call, id: String): Reply {
        val device = store.devices.getValue(id)
        c.str("name")?.takeIf { it.isNotEmpty() }?.let { device.addProperty("name", it) }
        c.str("note")?.let { device.addProperty("note", it) }
        c.int("multiLinkType")?.let { device.addProperty("multiLinkType", it) }
        return Reply.one(device)
    }

    /** The stay [uid] is on now at the property of the lock the call names, if any. */
    private fun currentStay(c: Call, uid: String): JsonObject? {
        val propId = store.deviceProperty[c.param("id")] ?: return null
        if (store.devices.getValue(c.param("id")).get("type").asInt !in 2000..2999) return null
        val now = store.now()
        return store.guestStays[uid]?.mapNotNull { store.reservations[it] }?.firstOrNull {
            it.str("propId") == propId && it.get("checkIn").asLong <= now && now < it.get("checkOut").asLong
        }
    }

    /**
     * A command for the device: kept as its last command and written to the property's history. A guest's
     * private PIN (SET_PRIVATE_PIN_CODE, 4) becomes the door PIN of their [stay].
     */
    private fun control(c: Call, id: String, stay: JsonObject? = null): Reply {
        val cmd = c.int("cmdCode") ?: return Reply.code(Codes.PARAMETER_ERROR)
        val device = store.devices.getValue(id)
        val params = c.body!!.getAsJsonArray("cmdParams")?.map { it.asString } ?: emptyList()
        if (cmd == 4 && stay != null) stay.addProperty("pinCode", params.firstOrNull() ?: return Reply.code(Codes.PARAMETER_ERROR))
        store.deviceCommands[id] = c.body.deepCopy()
        store.sensorHistory.add(jsonOf(
            "devId" to id, "propId" to store.deviceProperty[id], "zHubId" to device.str("zHubId"),
            "devName" to device.str("name"), "devCategory" to (c.int("devType") ?: device.get("type").asInt),
            "data1" to params.getOrNull(0), "data2" to params.getOrNull(1), "eventCode" to cmd, "eventTime" to store.now()
        ))
        return Reply.ok()
    }

    private fun delete(id: String): Reply {
        store.devices.remove(id)
        store.deviceProperty.remove(id)
        store.deviceCommands.remove(id)
        return Reply.ok()
    }
}
