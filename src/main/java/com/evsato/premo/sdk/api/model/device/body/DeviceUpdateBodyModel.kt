/*
 * Device update request body for name, note and link type, turned into a JsonObject through Gson.
 */
package com.evsato.premo.sdk.api.model.device.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class DeviceUpdateBodyModel {
    var name: String = ""
    var note: String = ""
    var multiLinkType: Int = 0

    fun toJsonObject (): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
