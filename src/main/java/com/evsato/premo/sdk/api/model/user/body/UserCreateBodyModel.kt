/*
 * Builds a JSON request body holding an optional name. By default Gson drops a null name, which
 * leaves an empty object.
 */
package com.evsato.premo.sdk.api.model.user.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class UserCreateBodyModel {
    var name: String? = null

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
