/*
 * A serializable bundle component with a name and a quantity, which is zero by default.
 */
package com.evsato.premo.sdk.api.model.property.payment

import java.io.Serializable

class ProductElementModel : Serializable {

  var name: String? = null
  var qty: Int = 0
}
