package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 周辺施設情報作成モデル用 BODY
 */
class PropertyCreateLocalInfoBodyModel {
    /** PlaceID  */
    var placeId = ""
    /** コメント.  */
    var comment = ""

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // Both fields are always sent, and an unset placeId goes out as an empty string.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
