package com.evsato.premo.sdk.api.model.property.response.reservation

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel

/**
 * 【Response】프로퍼티 예약 현황 조회
 *
 */
class PropertyGetReservationResponse : BaseListResponseModel<PropertyReservationModel>()
