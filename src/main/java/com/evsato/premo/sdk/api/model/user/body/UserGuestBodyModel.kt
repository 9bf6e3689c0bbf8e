/*
 * Builds a JSON request body that pairs a user id with an activation code, both defaulting to
 * empty strings.
 */
package com.evsato.premo.sdk.api.model.user.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class UserGuestBodyModel {
    var userId: String = ""
    var activationCode: String = ""

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
