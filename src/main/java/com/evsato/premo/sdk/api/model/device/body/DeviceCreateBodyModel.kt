/*
 * Device creation request body; Gson writes its fields under their Kotlin names, and the result is
 * reparsed into a JsonObject.
 */
package com.evsato.premo.sdk.api.model.device.body

import app.data.type.LinkMode
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class DeviceCreateBodyModel {
    var userId: String = ""
    var zHubId: String = ""
    var propId: String = ""
    var name: String = ""
    var note: String = ""
    /**
     * Defaults to the numeric value of SINGLE_USE link mode.
     */
    var multiLinkType: Int = LinkMode.SINGLE_USE.value

    fun toJsonObject (): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
