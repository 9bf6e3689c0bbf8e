/*
 * Holds a type, email and password, and turns them into a Gson JsonObject by serializing to a
 * string and parsing it back.
 */
package com.evsato.premo.sdk.api.model.listing.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class AirbnbAuthorizeBodyModel {
    var type = ""
    var email = ""
    var password = ""

    fun toJsonObject(): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
