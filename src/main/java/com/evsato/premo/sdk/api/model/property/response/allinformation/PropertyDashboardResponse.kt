package com.evsato.premo.sdk.api.model.property.response.allinformation

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.allinformation.PropertyDashboardModel

/**
 * 프로퍼티 대시보드 리스폰스
 */
class PropertyDashboardResponse : BaseResponseModel<PropertyDashboardModel>()
