package com.evsato.premo.sdk.api.model.property.response.cleaning

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.cleaning.CleaningHistoryModel

/**
 * 【Response】클리닝 history 조회
 *
 */
class CleaningHistoryResponse : BaseListResponseModel<CleaningHistoryModel>()
