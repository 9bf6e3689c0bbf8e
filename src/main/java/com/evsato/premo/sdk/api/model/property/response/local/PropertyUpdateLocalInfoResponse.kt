package com.evsato.premo.sdk.api.model.property.response.local

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel

/**
 * 【Response】프로퍼티 로컬 수정하기
 *
 */
class PropertyUpdateLocalInfoResponse : BaseResponseModel<PropertyLocalInformationModel>()
