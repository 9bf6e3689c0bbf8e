/*
 * Carries six string fields, each empty by default, and converts them into a JsonObject request
 * body by serializing with Gson and then reparsing the resulting text.
 */
package com.evsato.premo.sdk.api.model.zhub.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class ZHubCreateBodyModel {
    var userId: String = ""

    var serialNo: String = ""

    var countryCode: String = ""

    var name: String = ""

    var propId: String = ""

    var subsId: String = ""

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
