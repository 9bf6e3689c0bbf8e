package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 物件清掃依頼キャンセル用 BODY モデル
 */
class PropertyCleaningCancelBodyModel {
    var cleanId: String = ""

    /**
     * 本モデル内容を JSON 型に変換する.
     * @return JsonObject 型のデータ
     */
    fun toJsonObject(): JsonObject {
        // An unset cleanId is sent as an empty string, not omitted.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
