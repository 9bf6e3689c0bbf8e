package com.evsato.premo.sdk.api.model.property.response.local

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel

/**
 * 【Response】프로퍼티 로컬 info 생성하기
 *
 */
class PropertyCreateLocalInfoResponse : BaseResponseModel<PropertyLocalInformationModel>()
