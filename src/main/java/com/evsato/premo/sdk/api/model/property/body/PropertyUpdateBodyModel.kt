/*
 * Holds optional fields for a property update request and converts them to a Gson JsonObject keyed
 * by the field names.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 물건 업데이트 Body Model
 */
class PropertyUpdateBodyModel {
    var addrOther: String? = null
    var name: String? = null
    var ruleAllowParty: Int? = null
    var ruleAllowSmoking: Int? = null
    var ruleCheckOutArrange: String? = null
    var ruleGarbage: String? = null
    var ruleLimitArea: String? = null
    var type: Int? = null
    var wifiOtherInfo: String? = null
    var wifiPass: String? = null
    var wifiSsid: String? = null

    /**
     * Gson skips null fields by default, so only the fields that were assigned end up in the
     * returned object.
     */
    fun toJsonObject(): JsonObject {
        val gson = Gson()
        val json = gson.toJson(this)
        val parser = JsonParser.parseString(json)
        return parser.asJsonObject
    }
}
