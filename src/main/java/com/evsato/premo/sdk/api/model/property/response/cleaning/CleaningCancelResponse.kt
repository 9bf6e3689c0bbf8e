package com.evsato.premo.sdk.api.model.property.response.cleaning

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.PropertyResultModel

/**
 * 【Response】클리닝 취소
 *
 */
class CleaningCancelResponse : BaseResponseModel<PropertyResultModel>()
