// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the base of its route groups.
package standin.backend

/** Base of the route groups: each group registers its paths on the router. */
abstract class Routes(protected val store: Store) {
    abstract fun register(r: Router)

    /** Runs [block] for a caller with an access token; without one the answer is AUTHENTICATION_ERROR. */
    protected inline fun signedIn(call: Call, block: (String) -> Reply): Reply {
        val uid = call.uid ?: return Reply.code(Codes.AUTHENTICATION_ERROR)
        return block(uid)
    }

    /** Runs [block] for a caller who has a user record. */
    protected inline fun user(call: Call, block: (String) -> Reply): Reply = signedIn(call) { uid ->
        if (store.users.containsKey(uid)) block(uid) else Reply.code(Codes.NOT_FOUND)
    }

    /** For a call the app makes without its tokens: runs [block] for the user the body's [field] names. */
    protected inline fun named(call: Call, field: String, block: (String) -> Reply): Reply {
        val uid = call.uid ?: call.str(field) ?: return Reply.code(Codes.AUTHENTICATION_ERROR)
        return if (store.users.containsKey(uid)) block(uid) else Reply.code(Codes.NOT_FOUND)
    }

    /** Runs [block] for the owner of the property in path parameter [param]. */
    protected inline fun ownProperty(call: Call, param: String, block: (String, String) -> Reply): Reply = signedIn(call) { uid ->
        val propId = call.param(param)
        when {
            !store.properties.containsKey(propId) -> Reply.code(Codes.NOT_FOUND)
            !store.ownsProperty(uid, propId) -> Reply.code(Codes.NOT_ACCESSIBLE)
            else -> block(uid, propId)
        }
    }
}
