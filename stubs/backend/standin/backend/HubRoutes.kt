package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * v1/zhub... and v1/dev...: a host's Z-Wave hubs and the sensors and locks paired with them. A hub
 * is registered on a running plan (subscription) of its owner; a device can only be registered while
 * one waits in pairing range of the hub (see [BackendStandIn.deviceInPairingRange]).
 */
class HubRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/zhub") { c -> user(c) { uid -> createHub(c, uid) } }
        r.get("v1/zhub") { c -> signedIn(c) { uid -> hubsOf(c, uid) } }
        r.put("v1/zhub/{id}") { c -> ownHub(c) { hub -> renameHub(c, hub) } }
        r.delete("v1/zhub/{id}") { c -> ownHub(c) { hub -> deleteHub(hub) } }
        r.post("v1/zhub/{id}/device") { c -> ownHub(c) { hub -> Reply.list(devicesOf(hub)) } }
        // the app writes this path with a capital V
        r.delete("V1/zhub/{id}/device") { c -> ownHub(c) { hub -> removeDevices(hub) } }
        r.post("v1/dev") { c -> user(c) { uid -> createDevice(c, uid) } }
        r.get("v1/dev") { c -> signedIn(c) { uid -> Reply.list(store.devices.values.filter { it.str("userId") == uid }) } }
        r.put("v1/dev/{id}") { c -> ownDevice(c) { dev -> updateDevice(c, dev) } }
        r.put("v1/dev/{id}/control") { c -> ownDevice(c) { dev -> control(c, dev) } }
        r.delete("v1/dev/{id}") { c -> ownDevice(c) { dev -> deleteDevice(dev) } }
    }

    private inline fun ownHub(call: Call, block: (JsonObject) -> Reply): Reply = signedIn(call) { uid ->
        val hub = store.hubs[call.param("id")]
        when {
            hub == null -> Reply.code(Codes.NOT_FOUND)
            hub.str("userId") != uid -> Reply.code(Codes.NOT_ACCESSIBLE)
            else -> block(hub)
        }
    }

    private inline fun ownDevice(call: Call, block: (JsonObject) -> Reply): Reply = signedIn(call) { uid ->
        val dev = store.devices[call.param("id")]
        when {
            dev == null -> Reply.code(Codes.NOT_FOUND)
            dev.str("userId") != uid -> Reply.code(Codes.NOT_ACCESSIBLE)
            else -> block(dev)
        }
    }

    private fun createHub(c: Call, uid: String): Reply {
        val serialNo = c.str("serialNo")
        val propId = c.str("propId") ?: ""
        val subsId = c.str("subsId") ?: ""
        if (serialNo.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        if (!store.properties.containsKey(propId)) return Reply.code(Codes.NOT_FOUND)
        if (!store.ownsProperty(uid, propId)) return Reply.code(Codes.NOT_ACCESSIBLE)
        store.hubs.values.firstOrNull { it.str("serialNo") == serialNo }?.let { hub ->
            return if (hub.str("userId") == uid) Reply.one(answer(hub), Codes.ALREADY_EXIST) else Reply.code(Codes.NOT_ACCESSIBLE)
        }
        // a hub runs on a plan of its owner that is paid up and not yet used by another hub
        val subs = store.subscriptions[subsId]
        if (subs == null || store.subscriptionOwner[subsId] != uid || subs.get("status").asInt != 1 ||
            subs.get("expireTime").asLong <= store.now() || subs.str("zHubId") != null
        ) return Reply.code(Codes.NOT_ALLOWED)
        val id = store.newId("hub-")
        subs.addProperty("zHubId", id)
        store.hubs[id] = jsonOf(
            "id" to id, "status" to 1, "modelName" to "", "serialNo" to serialNo, "name" to (c.str("name") ?: ""),
            "userId" to uid, "propId" to propId, "productImageUrl" to "", "type" to 1000, "subsId" to subsId
        )
        return Reply.one(answer(store.hubs.getValue(id)))
    }

    private fun hubsOf(c: Call, uid: String): Reply {
        val propId = c.query["propid"] ?: return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        if (!store.properties.containsKey(propId)) return Reply.list(emptyList(), Codes.NOT_FOUND)
        if (!store.ownsProperty(uid, propId)) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(store.hubs.values.filter { it.str("propId") == propId }.map { answer(it) })
    }

    private fun renameHub(c: Call, hub: JsonObject): Reply {
        val name = c.str("name")
        if (name.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        hub.addProperty("name", name)
        return Reply.one(answer(hub))
    }

    private fun deleteHub(hub: JsonObject): Reply {
        removeDevices(hub)
        val id = hub.str("id")!!
        store.subscriptions.values.filter { it.str("zHubId") == id }.forEach { it.add("zHubId", null) }
        store.hubs.remove(id)
        return Reply.ok()
    }

    private fun removeDevices(hub: JsonObject): Reply {
        val ids = store.devices.filterValues { it.str("zHubId") == hub.str("id") }.keys.toList()
        ids.forEach { store.devices.remove(it); store.deviceProperty.remove(it); store.deviceCommands.remove(it) }
        return Reply.ok()
    }

    private fun createDevice(c: Call, uid: String): Reply {
        val hub = store.hubs[c.str("zHubId") ?: ""] ?: return Reply.code(Codes.NOT_FOUND)
        if (hub.str("userId") != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        val hubId = hub.str("id")!!
        // nothing in pairing range of the hub: no device is found
        val found = store.extra.pairing[hubId]?.removeFirstOrNull() ?: return Reply.code(Codes.NOT_FOUND)
        val id = store.newId("dev-")
        found.apply {
            addProperty("id", id); addProperty("name", c.str("name") ?: ""); addProperty("userId", uid)
            addProperty("zHubId", hubId); addProperty("note", c.str("note") ?: "")
            addProperty("multiLinkType", c.int("multiLinkType") ?: 0)
        }
        store.devices[id] = found
        store.deviceProperty[id] = hub.str("propId")!!
        return Reply.one(found.deepCopy())
    }

    private fun updateDevice(c: Call, dev: JsonObject): Reply {
        c.str("name")?.let { dev.addProperty("name", it) }
        c.str("note")?.let { dev.addProperty("note", it) }
        c.int("multiLinkType")?.let { dev.addProperty("multiLinkType", it) }
        return Reply.one(dev.deepCopy())
    }

    private fun control(c: Call, dev: JsonObject): Reply {
        val body = c.body ?: return Reply.code(Codes.PARAMETER_ERROR)
        if (body.get("cmdCode") == null) return Reply.code(Codes.PARAMETER_ERROR)
        store.deviceCommands[dev.str("id")!!] = body.deepCopy()
        return Reply.ok()
    }

    private fun deleteDevice(dev: JsonObject): Reply {
        val id = dev.str("id")!!
        store.devices.remove(id)
        store.deviceProperty.remove(id)
        store.deviceCommands.remove(id)
        return Reply.ok()
    }

    private fun devicesOf(hub: JsonObject): List<JsonObject> =
        store.devices.values.filter { it.str("zHubId") == hub.str("id") }.map { it.deepCopy() }

    /** The hub as answered: its devices and its plan filled in. */
    private fun answer(hub: JsonObject): JsonObject = hub.deepCopy().apply {
        add("deviceList", JsonArray().apply { devicesOf(hub).forEach { add(it) } })
        add("subscription", store.subscriptions[hub.str("subsId") ?: ""]?.deepCopy() ?: JsonObject())
    }
}

/**
 * A sensor or lock of [type] (a DeviceType value) is switched to pairing mode next to the hub: the
 * next device registration on that hub finds it.
 */
fun BackendStandIn.deviceInPairingRange(hubId: String, type: Int, modelName: String = "", supportMasterPin: Boolean = false) =
    synchronized(store) {
        store.extra.pairing.getOrPut(hubId) { ArrayDeque() }.add(jsonOf(
            "modelName" to modelName, "type" to type, "statusValue1" to 0, "statusValue2" to 0, "statusValue3" to 0,
            "statusValue4" to 0, "supportMasterPin" to supportMasterPin, "tamperStatus" to 0, "batteryStatus" to 100,
            "productImageUrl" to ""
        ))
    }
