/*
 * Turns a language code, address and rule text for a property info update into a Gson JsonObject;
 * all three keys are sent, empty when unset.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 물건 정보 업데이트 Body Model
 */
class PropertyUpdateInfoBodyModel {
    var languageCode: String = ""
    var address: String = ""
    var rule: String = ""

    fun toJsonObject(): JsonObject {
        val gson = Gson()
        val json = gson.toJson(this)
        val parser = JsonParser.parseString(json)
        return parser.asJsonObject
    }
}
