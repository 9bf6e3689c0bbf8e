/*
 * Describes one product line inside an order: code, descriptions, quantity, price and a
 * leadingProduct flag.
 */
package com.evsato.premo.sdk.api.model.payment.order

import java.math.BigDecimal

class OrderProductModel {

    var code: String? = null
    var name: String? = null
    var desc1: String? = null
    var desc2: String? = null
    var desc3: String? = null
    /**
     * Every field is nullable, so a missing value stays null rather than zero.
     */
    var qty: Int? = null
    var price: BigDecimal? = null
    var leadingProduct: Boolean? = null

}
