/*
 * Request body carrying a language code, an address and rule text, converted to a JsonObject.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 物件情報作成用モデル
 */
class PropertyCreateInfoBodyModel {
    var languageCode = ""
    var address = ""
    var rule = ""

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // Gson keys each value by its field name, so unset fields are sent as empty strings.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
