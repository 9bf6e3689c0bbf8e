// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: the backend's user paths.
package standin.backend

/** v1/user...: sign-up, look-up, update, logout, deletion, verification mails, subscriptions. */
class UserRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.post("v1/user") { c -> create(c) }
        r.get("v1/user") { c -> user(c) { uid -> Reply.list(listOf(store.userJson(uid)!!)) } }
        r.get("v1/user/exist") { c -> exist(c) }
        r.post("v1/user/email-verif") { c -> emailVerification(c) }
        r.put("v1/user/{id}") { c -> self(c) { uid -> update(c, uid) } }
        r.delete("v1/user/{id}") { c -> self(c) { uid -> delete(uid) } }
        r.put("v1/user/{id}/logout") { c -> self(c) { uid -> logout(c, uid) } }
        r.get("v1/user/{id}/subs") { c -> self(c) { uid -> subscriptions(uid) } }
    }

    /** The path's {id} must be the caller's own user. */
    private inline fun self(call: Call, block: (String) -> Reply): Reply = signedIn(call) { uid ->
        val id = call.param("id")
        when {
            !store.users.containsKey(id) -> Reply.code(Codes.NOT_FOUND)
            id != uid -> Reply.code(Codes.NOT_ACCESSIBLE)
            else -> block(uid)
        }
    }

    private fun create(c: Call): Reply = signedIn(c) { uid ->
        if (store.users.containsKey(uid)) return@signedIn Reply.one(store.userJson(uid), Codes.ALREADY_EXIST)
        val account = accountOf(uid)
        store.users[uid] = jsonOf(
            "id" to uid, "account" to account, "name" to (c.str("name") ?: ""), "imageUrl" to null,
            "lastUserType" to 0, "hasSubscription" to false, "pushGuest" to false, "hasAirBnBAccessToken" to false
        )
        c.header("pushToken")?.takeIf { it.isNotEmpty() }?.let { store.pushTokens.getOrPut(uid) { HashSet() }.add(it) }
        Reply.one(store.userJson(uid))
    }

    /**
     * The account (e-mail address) of the token's user. The backend verifies ID tokens with Firebase, which
     * knows the signed-in user's address; a token that is itself an e-mail address names its account.
     */
    private fun accountOf(uid: String): String {
        // Firebase's check of an ID token reads the e-mail from the token's own claims. Here no
        // token is checked: the address comes from the Firebase Auth client's signed-in user in
        // this process, and it is taken only when that user's uid is the caller's.
        val user = try {
            com.google.firebase.auth.FirebaseAuth.getInstance().currentUser
        } catch (e: RuntimeException) {
            null
        }
        if (user != null && user.uid == uid && !user.email.isNullOrEmpty()) return user.email
        return if (uid.contains("@")) uid else ""
    }

    private fun exist(c: Call): Reply {
        if (store.appUpdateRequired) return Reply.code(Codes.APP_NEEDS_TO_UPDATED)
        val email = c.query["email"]
        if (email != null) {
            if (!email.contains("@")) return Reply.code(Codes.PARAMETER_ERROR)
            val found = store.users.values.any { it.str("account").equals(email, ignoreCase = true) }
            return Reply.code(if (found) Codes.SUCCESS else Codes.NOT_FOUND)
        }
        return signedIn(c) { uid -> Reply.code(if (store.users.containsKey(uid)) Codes.SUCCESS else Codes.NOT_FOUND) }
    }

    private fun emailVerification(c: Call): Reply {
        val email = c.str("email") ?: ""
        val type = c.int("emailType") ?: 0
        if (!email.contains("@") || type !in 1..2) return Reply.code(Codes.PARAMETER_ERROR)
        store.mails.add(jsonOf(
            "emailType" to type, "email" to email, "languageCode" to (c.str("languageCode") ?: ""), "link" to signInLink(email)
        ))
        return Reply.ok()
    }

    /**
     * The mail's sign-in link, made by Firebase for the address: a dynamic link of the app's domain around the
     * action link, whose oobCode is base64url("email:nonce") and whose continueUrl carries the address.
     */
    private fun signInLink(email: String): String {
        val b64 = java.util.Base64.getUrlEncoder().withoutPadding()
        val nonce = ByteArray(9).also { java.util.Random().nextBytes(it) }
        // Unlike Firebase, whose servers issue the oobCode of an e-mail sign-in link, this code is
        // made locally, with no call to Firebase, from the address and a 9-byte random nonce.
        val code = b64.encodeToString("$email:${b64.encodeToString(nonce)}".toByteArray())
        fun enc(s: String) = java.net.URLEncoder.encode(s, "UTF-8")
        val action = "https://auth.premo.invalid/__/auth/action?mode=signIn&oobCode=$code" +
            "&continueUrl=" + enc("https://premo.page.link/signin?email=$email")
        return "https://premo.page.link/?link=" + enc(action)
    }

    private fun update(c: Call, uid: String): Reply {
        val user = store.users.getValue(uid)
        c.str("name")?.let { user.addProperty("name", it) }
        c.int("lastUserType")?.let {
            if (it !in 0..2) return Reply.code(Codes.PARAMETER_ERROR)
            user.addProperty("lastUserType", it)
        }
        c.body?.get("pushGuest")?.takeUnless { it.isJsonNull }?.let { user.addProperty("pushGuest", it.asBoolean) }
        c.str("privatePin")?.let { store.privatePins[uid] = it }
        return Reply.one(store.userJson(uid))
    }

    private fun delete(uid: String): Reply {
        // a running subscription has to be ended first
        if (store.hasSubscription(uid)) return Reply.code(Codes.ADDITIONAL_OPERATION_IS_REQUIRED)
        store.users.remove(uid)
        store.pushTokens.remove(uid)
        store.privatePins.remove(uid)
        store.guestStays.remove(uid)
        return Reply.ok()
    }

    private fun logout(c: Call, uid: String): Reply {
        val token = c.header("pushToken")
        if (token.isNullOrEmpty()) store.pushTokens.remove(uid) else store.pushTokens[uid]?.remove(token)
        return Reply.ok()
    }

    private fun subscriptions(uid: String): Reply {
        val items = store.subscriptionOwner.filterValues { it == uid }.keys.map { id ->
            store.subscriptions.getValue(id).deepCopy().apply {
                val hub = str("zHubId")?.let { store.hubs[it] }
                val prop = hub?.str("propId")?.let { store.properties[it] }
                add("property", prop?.deepCopy())
            }
        }
        return Reply.list(items)
    }
}
