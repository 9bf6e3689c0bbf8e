/*
 * Describes a purchasable product with quantity limits, contract months, descriptions, price,
 * currency and images.
 */
package com.evsato.premo.sdk.api.model.payment

class ProductModel {

    var minQty = 0
    var maxQty = 0
    var subsContractMonth = 0
    var desc1: String? = null
    var desc2: String? = null
    var desc3: String? = null
    /**
     * A Long here, unlike the BigDecimal prices in the order models.
     */
    var price: Long = 0
    var currency: String? = null
    var prodCode: String? = null
    var name: String? = null
    var category: String? = null
    var image: String? = null
    var imageUrl: String? = null

}
