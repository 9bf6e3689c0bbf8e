/*
 * Holds a refund's reason and order id. toJsonObject serializes it with Gson and parses it back,
 * so Gson's defaults leave a null reason out.
 */
package com.evsato.premo.sdk.api.model.payment.refund

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class PostRefundBodyModel {
    var reason: String? = null
    var orderId: String = ""

    fun toJsonObject(): JsonObject = JsonParser.parseString(Gson().toJson(this)).asJsonObject
}
