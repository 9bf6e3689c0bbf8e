/*
 * Holds an order ID, currency, product codes and quantities for a one-click payment request body.
 */
package com.evsato.premo.sdk.api.model.property.payment.body

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class OneClickPaymentBodyModel {
    var orderId: String? = null
    /**
     * The lists start empty rather than null, so they serialize as [] instead of being dropped.
     */
    var qtyList: ArrayList<Int> = ArrayList()
    var currency: String? = null
    var prodCodeList: ArrayList<String> = ArrayList()

    fun toJsonObject(): JsonObject {
        return JsonParser.parseString(Gson().toJson(this)).asJsonObject
    }
}
