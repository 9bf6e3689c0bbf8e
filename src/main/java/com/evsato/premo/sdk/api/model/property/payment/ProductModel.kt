/*
 * A serializable product record with price, currency, descriptions, categories, image, contract
 * months and quantity limits; bundles nests BundleProductModel entries.
 */
package com.evsato.premo.sdk.api.model.property.payment

import java.io.Serializable

class ProductModel : Serializable {

  var additionalInfo1: String? = null
  var bundles: ArrayList<BundleProductModel>? = null
  var category1: String? = null
  var category2: String? = null
  var currency: String? = null
  var desc1: String? = null
  var desc2: String? = null
  var desc3: String? = null
  var imageUrl: String? = null
  /**
   * Both limits default to zero, and this model does not check minQty against maxQty.
   */
  var maxQty: Int = 0
  var minQty: Int = 0
  var name: String? = null
  var price: Double = 0.toDouble()
  var prodCode: String? = null
  var subsContractMonth: Int = 0
}
