package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.data.type.AllowState

class PropertyCreateBodyModel {
    var type = 0 // 物件種別
    var name = "" // 物件名
    var countryCode = "" // 国コード
    var timeZone = "" // タイムゾーン
    var gps = "" // GPS 情報
    var zipCode = "" // 郵便番号
    var wifiSsid = "" // WiFi SSID
    var wifiPass = "" // WiFi パスワード
    var addrOther = "" // 住所その他
    // 物件ルール関係
    var ruleAllowSmoking = AllowState.NOT_ALLOW.value // 喫煙
    var ruleAllowParty = AllowState.NOT_ALLOW.value // 宴会可否
    var ruleLimitArea = "" // 物件内エリア制限
    var ruleGarbage = "" // ゴミの出し方
    var ruleCheckOutArrange = "" // 退室時の心がけ

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // Every field, wifiPass included, is written under its property name.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
