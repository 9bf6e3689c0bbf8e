// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's hub paths.
package standin.backend

import com.google.gson.JsonObject

/** v1/zhub...: registering a Z-Wave hub on a property under one of the host's subscriptions, and its devices. */
class HubRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/zhub") { c -> user(c) { uid -> create(c, uid) } }
        r.get("v1/zhub") { c -> signedIn(c) { uid -> find(c, uid) } }
        r.put("v1/zhub/{id}") { c -> ownHub(c) { id -> rename(c, id) } }
        r.delete("v1/zhub/{id}") { c -> ownHub(c) { id -> delete(id) } }
        r.post("v1/zhub/{id}/device") { c -> ownHub(c) { id -> Reply.list(devicesOf(store, id)) } }
        r.delete("v1/zhub/{id}/device") { c -> ownHub(c) { id -> removeDevices(id) } }
    }

    private inline fun ownHub(c: Call, block: (String) -> Reply): Reply = signedIn(c) { uid ->
        val hub = store.hubs[c.param("id")]
        when {
            hub == null -> Reply.code(Codes.NOT_FOUND)
            hub.str("userId") != uid -> Reply.code(Codes.NOT_ACCESSIBLE)
            else -> block(c.param("id"))
        }
    }

    private fun create(c: Call, uid: String): Reply {
        val serial = c.str("serialNo")
        val propId = c.str("propId")
        val subsId = c.str("subsId")
        if (serial.isNullOrBlank() || propId.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        if ((c.str("userId") ?: uid) != uid) return Reply.code(Codes.NOT_ACCESSIBLE)
        if (!store.properties.containsKey(propId)) return Reply.code(Codes.NOT_FOUND)
        if (!store.ownsProperty(uid, propId)) return Reply.code(Codes.NOT_ACCESSIBLE)
        store.hubs.values.firstOrNull { it.str("serialNo") == serial }?.let { existing ->
            return if (existing.str("userId") == uid) Reply.one(answer(store, existing.str("id")!!), Codes.ALREADY_EXIST)
            else Reply.code(Codes.NOT_ACCESSIBLE)
        }
        // a hub runs under a plan the host has bought and not yet used for another hub
        val subs = subsId?.let { store.subscriptions[it] }
        if (subs == null || store.subscriptionOwner[subsId] != uid) return Reply.code(Codes.NOT_FOUND)
        if (subs.get("status").asInt != 1 || subs.get("expireTime").asLong <= store.now()) return Reply.code(SUBSCRIPTION_EXPIRED)
        if (subs.str("zHubId") != null) return Reply.code(Codes.NOT_ALLOWED)
        val id = store.newId("zhub-")
        store.hubs[id] = jsonOf(
            "id" to id, "status" to 1, "modelName" to "Z-Hub", "serialNo" to serial,
            "name" to (c.str("name") ?: ""), "userId" to uid, "propId" to propId, "productImageUrl" to "",
            "type" to 0, "subsId" to subsId, "countryCode" to (c.str("countryCode") ?: "")
        )
        subs.addProperty("zHubId", id)
        return Reply.one(answer(store, id))
    }

    private fun find(c: Call, uid: String): Reply {
        val propId = c.query["propid"] ?: return Reply.list(emptyList(), Codes.PARAMETER_ERROR)
        if (!store.properties.containsKey(propId)) return Reply.list(emptyList(), Codes.NOT_FOUND)
        if (!store.ownsProperty(uid, propId)) return Reply.list(emptyList(), Codes.NOT_ACCESSIBLE)
        return Reply.list(store.hubs.values.filter { it.str("propId") == propId }.map { answer(store, it.str("id")!!) })
    }

    private fun rename(c: Call, id: String): Reply {
        val name = c.str("name")
        if (name.isNullOrBlank()) return Reply.code(Codes.PARAMETER_ERROR)
        store.hubs.getValue(id).addProperty("name", name)
        return Reply.one(answer(store, id))
    }

    private fun delete(id: String): Reply {
        removeDevices(id)
        val hub = store.hubs.remove(id)!!
        hub.str("subsId")?.let { store.subscriptions[it]?.add("zHubId", com.google.gson.JsonNull.INSTANCE) }
        return Reply.ok()
    }

    private fun removeDevices(id: String): Reply {
        val ids = store.devices.filterValues { it.str("zHubId") == id }.keys.toList()
        ids.forEach { store.devices.remove(it); store.deviceProperty.remove(it); store.deviceCommands.remove(it) }
        return Reply.ok()
    }

    companion object {
        const val SUBSCRIPTION_EXPIRED = -8

        fun devicesOf(store: Store, hubId: String): List<JsonObject> = store.devices.values.filter { it.str("zHubId") == hubId }

        /** The hub as answered: with its devices and its subscription. */
        fun answer(store: Store, id: String): JsonObject = store.hubs.getValue(id).deepCopy().apply {
            add("deviceList", com.google.gson.JsonArray().apply { devicesOf(store, id).forEach { add(it) } })
            val subs = str("subsId")?.let { store.subscriptions[it] }
            add("subscription", subs?.deepCopy() ?: JsonObject())
        }
    }
}
