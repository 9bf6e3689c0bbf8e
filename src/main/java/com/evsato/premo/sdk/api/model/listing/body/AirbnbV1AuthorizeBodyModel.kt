/*
 * Holds grant_type, username and password and converts them to a JsonObject. No field is renamed,
 * so the keys match the property names exactly.
 */
package com.evsato.premo.sdk.api.model.listing.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class AirbnbV1AuthorizeBodyModel {
    var grant_type = ""
    var username = ""
    var password = ""

    fun toJsonObject(): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
