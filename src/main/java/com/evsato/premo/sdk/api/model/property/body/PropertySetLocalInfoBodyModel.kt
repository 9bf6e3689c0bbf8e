/*
 * Request body wrapping a list of PropertyLocalInformationModel entries, converted to a JsonObject
 * under the key localInfoList.
 */
package com.evsato.premo.sdk.api.model.property.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel

import java.util.ArrayList

/**
 * 物件の周辺施設情報設定リクエスト用  BODY モデル
 */
class PropertySetLocalInfoBodyModel {
    /**
     * Starts as an empty list, so the key is sent as [] when nothing is added.
     */
    var localInfoList = ArrayList<PropertyLocalInformationModel>()

    /**
     * 本セットモデルを JSON 型に変換する.
     * @return JsonObject 型
     */
    fun toJsonObject(): JsonObject {
        // Gson serializes each entry from its own fields.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
