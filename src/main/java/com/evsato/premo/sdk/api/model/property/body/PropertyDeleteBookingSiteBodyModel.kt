package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 物件の対象予約サイト削除リクエスト用  BODY モデル
 */
class PropertyDeleteBookingSiteBodyModel {
    /**
     * 対象予約サイト名称
     */
    var siteName = ""

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // The body carries only siteName, and an unset name is sent as an empty string.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
