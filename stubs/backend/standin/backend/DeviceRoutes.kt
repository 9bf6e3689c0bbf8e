// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's device paths.
package standin.backend

/** v1/dev...: sensors and locks paired to a hub: registration, listing, renaming, commands, removal. */
class DeviceRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/dev") { c -> user(c) { uid -> create(c, uid) } }
        r.get("v1/dev") { c -> signedIn(c) { uid -> list(c, uid) } }
        r.put("v1/dev/{id}") { c -> ownDevice(c) { id -> update(c, id) } }
        r.put("v1/dev/{id}/control") { c -> ownDevice(c) { id -> control(c, id) } }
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

    /** A command for the device: kept as its last command and written to the property's history. */
    private fun control(c: Call, id: String): Reply {
        val cmd = c.int("cmdCode") ?: return Reply.code(Codes.PARAMETER_ERROR)
        val device = store.devices.getValue(id)
        store.deviceCommands[id] = c.body!!.deepCopy()
        val params = c.body.getAsJsonArray("cmdParams")?.map { it.asString } ?: emptyList()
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
