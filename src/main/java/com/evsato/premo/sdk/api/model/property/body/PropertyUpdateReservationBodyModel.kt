/*
 * Turns an access token and user id for a reservation update into a Gson JsonObject; Gson's
 * default settings omit whichever field is left null.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 물건 예약 업데이트 Body Model
 */
class PropertyUpdateReservationBodyModel {
    var airBnBAccessToken: String? = null
    var userId: String? = null

    fun toJsonObject(): JsonObject {
        val gson = Gson()
        val json = gson.toJson(this)
        val parser = JsonParser.parseString(json)
        return parser.asJsonObject
    }
}
