/*
 * Holds an arbitrary JSON object of control parameters and turns itself into a JsonObject by
 * serializing with Gson and reparsing the text.
 */
package com.evsato.premo.sdk.api.model.zhub.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ZHubControlBodyModel {
    var controlParams: JsonObject = JsonObject()

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
