/*
 * Builds a login step body from action, friction, id and user fields and converts it to a Gson
 * JsonObject. actionName and userId are renamed to snake_case.
 */
package com.evsato.premo.sdk.api.model.listing.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.annotations.SerializedName
import com.evsato.premo.sdk.api.model.listing.FrictionDataModel

class AirbnbAuthorizeEmailLoginBodyModel {
    @SerializedName("action_name")
    var actionName = ""
    var friction = ""
    /**
     * Serialized by the same Gson call and nested under the key frictionData.
     */
    var frictionData: FrictionDataModel = FrictionDataModel()
    var id = ""
    @SerializedName("user_id")
    var userId = ""

    fun toJsonObject(): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
