package com.evsato.premo.sdk.api.model.property.response.cleaning

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningTypeModel

/**
 * 【Response】클리닝 타입 조회
 *
 */
class CleaningTypeResponse : BaseListResponseModel<CleaningTypeModel>()
