/*
 * Adds nothing to BaseListResponseModel beyond fixing its item type to OneClickPaymentModel.
 */
package com.evsato.premo.sdk.api.model.property.payment.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.payment.OneClickPaymentModel

class GetOneClickPaymentResponse: BaseListResponseModel<OneClickPaymentModel>() {
}
