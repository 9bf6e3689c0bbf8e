/*
 * A serializable bundle line with a name, code, quantity, unit price and optional component
 * elements.
 */
package com.evsato.premo.sdk.api.model.property.payment

import java.io.Serializable

class BundleProductModel : Serializable {

  var name: String? = null
  var prodCode: String? = null
  var prodElements: ArrayList<ProductElementModel>? = null
  var qty: Int = 0
  var unitPrice: Double = 0.toDouble()
}
