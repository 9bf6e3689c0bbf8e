package com.evsato.premo.sdk.api.model.property.response.booking

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.property.booking.PropertyBookingSiteModel

/**
 * 【Response】프로퍼티 변경 예약 사이트
 *
 */
class PropertyUpdateBookingSiteResponse : BaseResponseModel<PropertyBookingSiteModel>()
