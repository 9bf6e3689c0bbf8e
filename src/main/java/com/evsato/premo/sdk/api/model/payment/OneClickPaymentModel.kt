/*
 * Plain holder for an order id and card fields, all nullable and null by default.
 */
package com.evsato.premo.sdk.api.model.payment

class OneClickPaymentModel {

    var orderId: String? = null
    var cardNo: String? = null
    var cardName: String? = null

}
