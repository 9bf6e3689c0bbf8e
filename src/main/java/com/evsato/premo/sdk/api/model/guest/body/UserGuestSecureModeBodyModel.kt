package com.evsato.premo.sdk.api.model.guest.body

import app.data.type.SwitchState
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Guest Secure Mode API Request Body Model Class
 *
 * @property mode 보안 모드 상태 값.
 */
class UserGuestSecureModeBodyModel {
    /**
     * Defaults to the OFF value, so an untouched body requests mode off.
     */
    var mode: Int = SwitchState.OFF.value

    /**
     * UserGuestSecureModeBodyModel.toJsonObject
     *
     * @return JsonObject
     */
    fun toJsonObject(): JsonObject {
        // Produces an object holding the single integer mode field.
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
