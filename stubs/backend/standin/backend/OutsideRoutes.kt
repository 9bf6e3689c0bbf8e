// Part of the backend stand-in (BackendStandIn.kt), standing in for the outside services the app calls: Airbnb's sign-in, the weather service and Google Places.
package standin.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * The outside hosts the app calls, reached over HTTPS as "<host>/<path>": Airbnb's sign-in (session cookie,
 * password authorisation with its extra "airlock" check, the signed-in user), the weather service, and
 * Google Places (nearby search, details). Accounts and places are the outside services' own data: a test
 * hands them over (addAirbnbAccount, addPlace).
 */
class OutsideRoutes(store: Store) : Routes(store) {

    override fun register(r: Router) {
        r.head("airbnb.com") { _ -> session() }
        r.get("airbnb.com") { _ -> session() }
        r.get("airbnb.com/airlock") { c -> airlockPage(c) }
        r.post("api.airbnb.com/v1/authorize") { c -> authorize(c) }
        r.get("api.airbnb.com/v2/users/me") { c -> me(c) }
        r.get("api.openweathermap.org/data/2.5/weather") { c -> weather(c) }
        r.get("maps.googleapis.com/maps/api/place/nearbysearch/json") { c -> nearby(c) }
        r.get("maps.googleapis.com/maps/api/place/details/json") { c -> details(c) }
    }

    private fun airbnbError(status: Int, message: String, extra: JsonObject? = null) = Reply(status, jsonOf(
        "error_code" to status, "error_message" to message, "error" to message
    ).apply { if (extra != null) add("client_error_info", extra) })

    /** A visit to airbnb.com starts a browser session (the bev cookie). */
    private fun session(): Reply {
        val bev = store.newId("bev-")
        store.airbnbSessions.add(bev)
        return Reply(200, JsonObject(), null, mapOf("Set-Cookie" to "bev=$bev; Path=/; Domain=airbnb.com"))
    }

    /** The page of the extra check; visiting it with the check's id passes the check. */
    private fun airlockPage(c: Call): Reply {
        val id = c.query["al_id"] ?: return Reply.page("<html><body>No check</body></html>")
        store.airbnbAccounts.values.filter { it.str("airlock") == id }.forEach { it.add("airlock", com.google.gson.JsonNull.INSTANCE) }
        return Reply.page("<html><body>Check passed</body></html>")
    }

    private fun authorize(c: Call): Reply {
        if (c.query["key"].isNullOrBlank()) return airbnbError(401, "missing api key")
        val bev = (c.header("cookie") ?: "").split(';').map { it.trim() }.firstOrNull { it.startsWith("bev=") }?.substring(4)
        if (bev == null || bev !in store.airbnbSessions) return airbnbError(403, "no session")
        if (c.str("grant_type") != "password") return airbnbError(400, "unsupported grant_type")
        val account = store.airbnbAccounts[(c.str("username") ?: "").lowercase(Locale.ROOT)]
        if (account == null || account.str("password") != c.str("password")) return airbnbError(401, "Invalid email or password")
        account.str("airlock")?.let { id ->
            return airbnbError(420, "airlock", jsonOf("airlock" to jsonOf(
                "id" to id.filter { it.isDigit() }.toLong(), "airlockId" to id, "user_id" to account.str("userId"),
                "action_name" to "account_login", "flow" to "captcha", "status" to 0
            )))
        }
        val token = store.newId("abnb-token-")
        store.airbnbTokens[token] = account.str("email")!!
        return Reply(200, jsonOf("access_token" to token, "generated" to store.now().toString()))
    }

    private fun me(c: Call): Reply {
        val email = store.airbnbTokens[c.header("x-airbnb-oauth-token") ?: ""] ?: return airbnbError(401, "invalid token")
        val account = store.airbnbAccounts.getValue(email)
        return Reply(200, jsonOf("user" to jsonOf("id" to account.str("userId"), "email" to email)))
    }

    /** The weather worked out from the place asked for: cloud cover and temperature follow the coordinates. */
    private fun weather(c: Call): Reply {
        if (c.query["appid"].isNullOrBlank()) return Reply(401, jsonOf("cod" to 401, "message" to "Invalid API key"))
        val lat = c.query["lat"]?.toDoubleOrNull()
        val lon = c.query["lon"]?.toDoubleOrNull()
        if (lat == null || lon == null || abs(lat) > 90 || abs(lon) > 180)
            return Reply(400, jsonOf("cod" to "400", "message" to "wrong latitude or longitude"))
        // Cloud cover is not observed, as the real weather service's is, but fixed by the
        // coordinates alone: for lat 37.5, lon 127, 1162.5 + 2159 = 3321.5, modulo 100 gives 21,
        // so scattered clouds (802).
        val clouds = (abs(lat * 31 + lon * 17) % 100).toInt()
        val (id, main, icon) = when {
            clouds < 20 -> Triple(800, "Clear", "01d")
            clouds < 60 -> Triple(802, "Clouds", "03d")
            else -> Triple(804, "Clouds", "04d")
        }
        val korean = c.query["lang"] == "kr"
        val description = when (id) {
            800 -> if (korean) "맑음" else "clear sky"
            802 -> if (korean) "구름 조금" else "scattered clouds"
            else -> if (korean) "흐림" else "overcast clouds"
        }
        // The temperature is in kelvin, as the real service gives by default, but a units query is
        // ignored here, whereas the real service honours it; the temperature falls 0.5 per degree
        // from 303.15 at the equator.
        val temp = 273.15 + 30 - abs(lat) * 0.5
        val now = store.now()
        return Reply(200, jsonOf(
            "coord" to jsonOf("lat" to lat, "lon" to lon),
            "weather" to JsonArray().apply { add(jsonOf("id" to id, "main" to main, "description" to description, "icon" to icon)) },
            "base" to "stations",
            "main" to jsonOf("temp" to temp, "feels_like" to temp - 1, "temp_min" to temp - 2, "temp_max" to temp + 2,
                "pressure" to 1013, "humidity" to 40 + clouds / 2),
            "visibility" to "10000", "wind" to jsonOf("speed" to 1 + clouds / 20.0, "deg" to (lon + 180).toInt() % 360),
            "clouds" to jsonOf("all" to clouds), "dt" to now,
            "sys" to jsonOf("type" to 1, "id" to 0, "message" to 0.0, "country" to "", "sunrise" to now - now % 86400 + 21600,
                "sunset" to now - now % 86400 + 64800),
            "timezone" to (lon / 15).roundToInt() * 3600, "id" to 0, "name" to "", "cod" to 200
        ))
    }

    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = 6371000.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
        return 2 * r * asin(sqrt(a))
    }

    private fun placeJson(p: JsonObject) = jsonOf(
        "business_status" to "OPERATIONAL", "place_id" to p.str("place_id"), "name" to p.str("name"),
        "vicinity" to p.str("vicinity"), "types" to p.getAsJsonArray("types"), "photos" to JsonArray(),
        "geometry" to jsonOf("location" to jsonOf("lat" to p.get("lat").asDouble, "lng" to p.get("lng").asDouble)),
        "icon" to "", "rating" to 0, "reference" to p.str("place_id"), "scope" to "GOOGLE", "user_ratings_total" to 0
    )

    private fun nearby(c: Call): Reply {
        if (c.query["key"].isNullOrBlank()) return Reply(200, jsonOf("results" to JsonArray(), "status" to "REQUEST_DENIED"))
        val loc = c.query["location"]?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }
        val radius = c.query["radius"]?.toDoubleOrNull()
        if (loc == null || loc.size != 2 || radius == null) return Reply(200, jsonOf("results" to JsonArray(), "status" to "INVALID_REQUEST"))
        val type = c.query["type"] ?: ""
        val keyword = c.query["keyword"] ?: ""
        val found = store.places.values.filter { p ->
            distance(loc[0], loc[1], p.get("lat").asDouble, p.get("lng").asDouble) <= radius &&
                (type.isEmpty() || p.getAsJsonArray("types").any { it.asString == type }) &&
                (keyword.isEmpty() || p.str("name")!!.contains(keyword, ignoreCase = true))
        }.sortedBy { distance(loc[0], loc[1], it.get("lat").asDouble, it.get("lng").asDouble) }
        return Reply(200, jsonOf(
            "html_attributions" to JsonArray(), "results" to found.map { placeJson(it) },
            "status" to if (found.isEmpty()) "ZERO_RESULTS" else "OK"
        ))
    }

    private fun details(c: Call): Reply {
        if (c.query["key"].isNullOrBlank()) return Reply(200, jsonOf("status" to "REQUEST_DENIED"))
        val p = store.places[c.query["place_id"] ?: ""] ?: return Reply(200, jsonOf("status" to "NOT_FOUND"))
        val result = placeJson(p).apply {
            addProperty("formatted_address", p.str("formatted_address"))
            // The place always reads as open now, with no periods, whatever hours the real service
            // would report.
            add("opening_hours", jsonOf("open_now" to true, "periods" to JsonArray(), "weekday_text" to p.getAsJsonArray("weekday_text")))
        }
        return Reply(200, jsonOf("html_attributions" to JsonArray(), "result" to result, "status" to "OK"))
    }
}
