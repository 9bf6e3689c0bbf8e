package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.data.type.FlagState

/**
 * 物件セキュアーモード用 Body データモデル
 */
class PropertySecureModeBodyModel {
    /**
     * Defaults to the FlagState.NOT_SET value, so an untouched body still sends mode.
     */
    var mode = FlagState.NOT_SET.value

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
