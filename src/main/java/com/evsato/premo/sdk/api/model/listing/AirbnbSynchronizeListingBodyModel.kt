/*
 * Builds a request body from a host id, an Airbnb access token and an account value.
 */
package com.evsato.premo.sdk.api.model.listing

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

public class AirbnbSynchronizeListingBodyModel {
    var hostId = ""
    var airBnBAccessToken = ""
    var airBnBAccount = ""

    fun toJsonObject(): JsonObject {
        // Serializes this object to a JSON string with Gson and parses it back, so the keys are
        // the property names.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
