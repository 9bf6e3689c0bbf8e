/*
 * Carries the fields of an authorization step and converts them to a Gson JsonObject. actionName
 * and userId are written under snake_case keys, and the other fields keep their property names.
 */
package com.evsato.premo.sdk.api.model.listing.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName

class AirbnbAuthorizeEmailBodyModel {
    var attempt = false
    @SerializedName("action_name")
    var actionName = ""
    var friction = ""
    /**
     * A raw JsonObject is written as it stands, nested under the key frictionData.
     */
    var frictionData: JsonObject = JsonObject()
    var id = ""
    @SerializedName("user_id")
    var userId = ""

    fun toJsonObject(): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
