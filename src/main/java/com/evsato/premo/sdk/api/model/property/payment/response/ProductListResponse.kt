/*
 * Binds BaseListResponseModel to ProductModel items and adds no members of its own.
 */
package com.evsato.premo.sdk.api.model.property.payment.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.payment.ProductModel

class ProductListResponse : BaseListResponseModel<ProductModel>() {
}
