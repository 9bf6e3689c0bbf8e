package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 物件の予約サイト作成用 BODY モデル
 */
class PropertyCreateBookingSiteBodyModel {
    /**
     * 予約サイト名称
     */
    var siteName = ""

    /**
     * iCal リンク
     */
    var iCalUrl = ""

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // Keys come from the property names, so iCalUrl is sent exactly as spelled here.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
