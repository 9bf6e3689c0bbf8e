// Part of the backend stand-in (BackendStandIn.kt), standing in for the app's backend server: request, reply and routing.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Result codes of the backend's `result.code` (0 success, negative failures). */
object Codes {
    const val SUCCESS = 0
    const val UNKNOWN_ERROR = -1
    const val APP_NEEDS_TO_UPDATED = -2
    const val AUTHENTICATION_ERROR = -3
    const val PARAMETER_ERROR = -4
    const val NOT_FOUND = -5
    const val ALREADY_EXIST = -6
    const val NOT_ACCESSIBLE = -7
    const val ADDITIONAL_OPERATION_IS_REQUIRED = -9
    const val NOT_ALLOWED = -10

    fun msg(code: Int): String = when (code) {
        SUCCESS -> "success"
        APP_NEEDS_TO_UPDATED -> "app needs to be updated"
        AUTHENTICATION_ERROR -> "authentication error"
        PARAMETER_ERROR -> "parameter error"
        NOT_FOUND -> "not found"
        ALREADY_EXIST -> "already exist"
        NOT_ACCESSIBLE -> "not accessible"
        ADDITIONAL_OPERATION_IS_REQUIRED -> "additional operation is required"
        NOT_ALLOWED -> "not allowed"
        else -> "unknown error"
    }
}

/** One request as the routes see it. */
class Call(
    val method: String,
    val path: String,
    val params: Map<String, String>,
    val query: Map<String, String>,
    private val headers: Map<String, String>,
    val body: JsonObject?,
    val rawBody: String
) {
    fun header(name: String): String? = headers[name.lowercase()]

    /** The caller's identity: the accessToken header (the Firebase uid). */
    val uid: String? get() = header("accessToken")?.takeIf { it.isNotBlank() }

    fun param(name: String): String = params.getValue(name)

    fun str(name: String): String? = body?.get(name)?.takeUnless { it.isJsonNull }?.asString

    fun int(name: String): Int? = body?.get(name)?.takeUnless { it.isJsonNull }?.asInt
}

/** An HTTP status and JSON body, or a page ([html]) with extra headers. */
class Reply(val status: Int, val body: JsonElement, val html: String? = null, val headers: Map<String, String> = emptyMap()) {
    companion object {
        fun page(html: String, headers: Map<String, String> = emptyMap()) = Reply(200, JsonNull.INSTANCE, html, headers)

        /** A bare JSON value (a string answer). */
        fun value(value: String) = Reply(200, JsonPrimitive(value))

        fun result(code: Int): JsonObject = JsonObject().apply {
            add("result", JsonObject().apply {
                addProperty("code", code)
                addProperty("msg", Codes.msg(code))
            })
        }

        /** `{result, payload}` with one object. */
        fun one(payload: JsonElement?, code: Int = Codes.SUCCESS) =
            Reply(200, result(code).apply { add("payload", payload ?: JsonNull.INSTANCE) })

        /** `{result, payload:[...]}`. */
        fun list(items: Iterable<JsonElement>, code: Int = Codes.SUCCESS) =
            Reply(200, result(code).apply { add("payload", JsonArray().apply { items.forEach { add(it) } }) })

        /** `{result}` only. */
        fun code(code: Int) = Reply(200, result(code))

        fun ok() = code(Codes.SUCCESS)

        fun status(status: Int, code: Int) = Reply(status, result(code))
    }
}

typealias Handler = (Call) -> Reply

/** Routes keyed by method and a path pattern whose `{name}` segments bind parameters. */
class Router {
    private class Route(val method: String, val segments: List<String>, val handler: Handler)

    private val routes = ArrayList<Route>()

    fun add(method: String, pattern: String, handler: Handler) {
        routes.add(Route(method, pattern.trim('/').split('/'), handler))
    }

    fun get(pattern: String, handler: Handler) = add("GET", pattern, handler)
    fun post(pattern: String, handler: Handler) = add("POST", pattern, handler)
    fun put(pattern: String, handler: Handler) = add("PUT", pattern, handler)
    fun delete(pattern: String, handler: Handler) = add("DELETE", pattern, handler)
    fun head(pattern: String, handler: Handler) = add("HEAD", pattern, handler)

    /** The handler and path parameters for a request, or null when no route matches. */
    fun find(method: String, path: String): Pair<Handler, Map<String, String>>? {
        val parts = path.trim('/').split('/')
        var pathMatched = false
        for (route in routes) {
            if (route.segments.size != parts.size) continue
            val params = HashMap<String, String>()
            var ok = true
            for (i in parts.indices) {
                val seg = route.segments[i]
                if (seg.startsWith("{") && seg.endsWith("}")) params[seg.substring(1, seg.length - 1)] = parts[i]
                else if (seg != parts[i]) { ok = false; break }
            }
            if (!ok) continue
            pathMatched = true
            if (route.method == method) return route.handler to params
        }
        return if (pathMatched) ({ _: Call -> Reply.status(405, Codes.NOT_ALLOWED) } to emptyMap()) else null
    }
}

fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

fun jsonOf(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    for ((k, v) in pairs) put(k, v)
}

fun JsonObject.put(key: String, value: Any?) {
    when (value) {
        null -> add(key, JsonNull.INSTANCE)
        is JsonElement -> add(key, value)
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Iterable<*> -> add(key, JsonArray().apply { value.forEach { add(it as? JsonElement ?: JsonPrimitive(it.toString())) } })
        else -> addProperty(key, value.toString())
    }
}
