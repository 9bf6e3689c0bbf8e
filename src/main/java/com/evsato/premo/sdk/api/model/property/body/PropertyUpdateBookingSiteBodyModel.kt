/*
 * Turns a booking site name and iCal URL into a Gson JsonObject; both keys are always present
 * because the fields default to empty strings.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 물건 부킹 사이트 업데이트 Body Model
 */
class PropertyUpdateBookingSiteBodyModel {
    var siteName: String = ""
    var iCalUrl: String = ""

    fun toJsonObject(): JsonObject {
        val gson = Gson()
        val json = gson.toJson(this)
        val parser = JsonParser.parseString(json)
        return parser.asJsonObject
    }
}
