/*
 * Holds optional check-in and check-out times for a request body.
 */
package com.evsato.premo.sdk.api.model.property.earlycheckin.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class AdjustCheckInAndOutBodyModel {
    var checkInTime: Long? = null
    var checkOutTime: Long? = null

    /**
     * Goes through a JSON string and back; Gson leaves null times out of the result.
     */
    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
