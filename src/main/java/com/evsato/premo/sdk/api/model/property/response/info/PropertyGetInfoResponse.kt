package com.evsato.premo.sdk.api.model.property.response.info

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.info.PropertyInfoModel

/**
 * 프로퍼티 info 조회 리스폰스
 */
class PropertyGetInfoResponse : BaseListResponseModel<PropertyInfoModel>()
