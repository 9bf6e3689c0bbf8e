package com.evsato.premo.sdk.api.model.property.response.local

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel

/**
 * 【Response】프로퍼티 로컬 info 설정하기
 *
 */
class PropertySetLocalInfoResponse : BaseListResponseModel<PropertyLocalInformationModel>()
