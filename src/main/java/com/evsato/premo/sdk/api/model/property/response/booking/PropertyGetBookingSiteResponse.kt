package com.evsato.premo.sdk.api.model.property.response.booking

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.booking.PropertyBookingSiteModel

/**
 * 【Response】프로퍼티 조회 예약 사이트
 *
 */
class PropertyGetBookingSiteResponse : BaseListResponseModel<PropertyBookingSiteModel>()
