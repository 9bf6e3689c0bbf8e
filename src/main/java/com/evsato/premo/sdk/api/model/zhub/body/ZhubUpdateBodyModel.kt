/*
 * Holds a single name field, empty by default, and converts it to a JsonObject through Gson
 * serialization and reparsing.
 */
package com.evsato.premo.sdk.api.model.zhub.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ZhubUpdateBodyModel {
    var name: String = ""

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
