/*
 * Device command request body; Gson serializes it to a string, which is then reparsed into a
 * JsonObject tree.
 */
package com.evsato.premo.sdk.api.model.device.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class DeviceControlBodyModel {
    var cmdCode: Int = 0
    var devType: Int = 0
    var cmdParams: ArrayList<String> = arrayListOf()

    fun toJsonObject (): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
