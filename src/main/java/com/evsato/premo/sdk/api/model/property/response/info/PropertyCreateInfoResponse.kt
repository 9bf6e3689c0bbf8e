package com.evsato.premo.sdk.api.model.property.response.info

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.info.PropertyInfoModel

/**
 * 프로퍼티 info 생성 리스폰스
 */
class PropertyCreateInfoResponse : BaseResponseModel<PropertyInfoModel>()
