package com.evsato.premo.sdk.api.model.property.response.info

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.info.PropertyInfoModel

/**
 * 프로퍼티 info 변경 리스폰스
 */
class PropertyUpdateInfoResponse : BaseResponseModel<PropertyInfoModel>()
