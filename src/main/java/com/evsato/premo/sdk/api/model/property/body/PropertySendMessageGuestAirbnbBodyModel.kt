/*
 * Request body holding a list of message strings, converted to a JsonObject through Gson.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.ArrayList

/**
 * Airbnb のゲストへのメッセージ送信モデル.
 */
class PropertySendMessageGuestAirbnbBodyModel {
    /**
     * Starts null. Gson leaves null fields out, so an unset list yields an empty JsonObject.
     */
    var messageList: ArrayList<String>? = null

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
