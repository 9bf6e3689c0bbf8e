/*
 * Represents one past order with its time, payment status, total price, currency, receipt link and
 * bought products.
 */
package com.evsato.premo.sdk.api.model.payment.order

import java.math.BigDecimal
import java.util.ArrayList

class OrderHistoryModel {

    var orderId: String? = null
    var orderTime: Long? = null
    var paymentStatus: Int? = null
    var price: BigDecimal? = null
    var currency: String? = null
    var receiptUrl: String? = null
    /**
     * Null when unset rather than empty, so check it before iterating.
     */
    var productList: ArrayList<OrderProductModel>? = null

}
