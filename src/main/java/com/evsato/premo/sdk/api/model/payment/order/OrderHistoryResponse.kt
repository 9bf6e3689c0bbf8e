/*
 * Specializes the shared list response base for order history entries.
 */
package com.evsato.premo.sdk.api.model.payment.order

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel

class OrderHistoryResponse : BaseListResponseModel<OrderHistoryModel>()
