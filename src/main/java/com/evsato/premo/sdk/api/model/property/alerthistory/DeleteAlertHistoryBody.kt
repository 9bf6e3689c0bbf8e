/*
 * Holds two lists, seq and alertType, and converts them to a JsonObject whose keys are the field
 * names.
 */
package com.evsato.premo.sdk.api.model.property.alerthistory

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.ArrayList

class DeleteAlertHistoryBody {
    var seq = ArrayList<Long>()
    var alertType = ArrayList<Int>()

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // Empty lists still appear in the output, as [].
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
