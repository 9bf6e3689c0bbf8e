/*
 * Holds one cleaning order record with its times, prices, status and refund figures; it implements
 * Serializable, and every field type it uses is serializable too.
 */
package com.evsato.premo.sdk.api.model.property.cleaning

import app.data.type.OrderStatus
import java.io.Serializable
import java.math.BigDecimal

/**
 * 청소 서비스 이용 현황 - 청소 내역
 */
class CleaningHistoryModel : Serializable {
    var cleanId: String = ""
    var propId: String = ""
    var orderTime: String = ""
    var cleaningTime: Long = 0
    var price: BigDecimal = BigDecimal.valueOf(0)
    var currencySymbol: String = ""

    var cleaningName: String = ""
    var cleaningDesc: String = ""
    var otherProd: ArrayList<String> = ArrayList()

    /**
     * Stored as the raw Int of OrderStatus, starting at the REQUEST value.
     */
    var status: Int = OrderStatus.REQUEST.value
    var receiptUrl: String = ""

    var refundedPrice: BigDecimal = BigDecimal.valueOf(0)
    var cancelFee: BigDecimal = BigDecimal.valueOf(0)
}
