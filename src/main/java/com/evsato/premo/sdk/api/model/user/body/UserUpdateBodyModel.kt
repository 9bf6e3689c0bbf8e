/*
 * Builds a partial-update JSON body. Every field starts null and Gson omits nulls by default, so
 * only fields that are assigned get sent.
 */
package com.evsato.premo.sdk.api.model.user.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class UserUpdateBodyModel {
    var name: String? = null
    var privatePin: String? = null
    var pushGuest: Boolean? = null
    var lastUserType: Int? = null

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
