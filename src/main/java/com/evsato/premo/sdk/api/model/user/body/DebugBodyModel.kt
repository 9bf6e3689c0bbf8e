/*
 * Holds a list of debug log entries to send as a JSON request body.
 */
package com.evsato.premo.sdk.api.model.user.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.evsato.premo.sdk.api.model.user.debug.DebugLogModel

class DebugBodyModel {
    var logList: ArrayList<DebugLogModel> = ArrayList<DebugLogModel>()

    fun toJsonObject(): JsonObject {
        // Serializes this object to text with Gson, then parses that text back into a JsonObject.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
