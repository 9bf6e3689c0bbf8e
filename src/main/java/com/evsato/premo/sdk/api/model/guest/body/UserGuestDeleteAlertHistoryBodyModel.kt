package com.evsato.premo.sdk.api.model.guest.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import java.util.ArrayList

/**
 * Guest Alert History Delete API Request Body Model Class
 *
 * [복수 객체 처리] seq
 * [복수 객체 처리] alertType
 */
class UserGuestDeleteAlertHistoryBodyModel {

    var seq: ArrayList<Long> = ArrayList()
    var alertType: ArrayList<Int> = ArrayList()

    /**
     * UserGuestDeleteAlertHistoryBodyModel.toJsonObject
     *
     * @return JsonObject
     */
    fun toJsonObject(): JsonObject {
        // Both lists become JSON arrays under their property names; empty lists give empty arrays
        // rather than missing fields.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
