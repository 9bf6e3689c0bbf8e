package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 物件清掃依頼リクエスト用 BODY モデル
 */
class PropertyCleaningRequestBodyModel {
    var cleanType = 0
    var cleanTime: Long = 0
    var accessType = 0

    /**
     * 本モデル内容を JSON 型に変換する.
     * @return JsonObject 型のデータ
     */
    fun toJsonObject(): JsonObject {
        // Zero defaults are always serialized, so unset fields reach the server as 0.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
