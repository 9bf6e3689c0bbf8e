/*
 * Builds a JSON request body of email type, address and language code. Because the defaults are
 * non-null, every field is always serialized.
 */
package com.evsato.premo.sdk.api.model.user.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class UserCreateSendVerificationEmailBodyModel {
    var emailType: Int = 0
    var email: String = ""
    var languageCode: String = ""

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
