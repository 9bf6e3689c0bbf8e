/*
 * Turns a local info entry's ids and comment into a Gson JsonObject; because the strings default
 * to empty rather than null, all three keys are always sent.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 로컬정보
 */
class PropertyUpdateLocalInfoBodyModel {
    var propLocalInfoId: String = ""
    var placeId: String = ""
    var comment: String = ""

    fun toJsonObject(): JsonObject {
        val gson = Gson()
        val json = gson.toJson(this)
        val parser = JsonParser.parseString(json)
        return parser.asJsonObject
    }
}
