/*
 * Body holding one propId. toJsonObject gives an object with a single propId key, or an empty
 * string if the key was never set.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 物件情報削除用モデル
 */
class PropertyDeleteInfoBodyModel {
    var propId = ""

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
