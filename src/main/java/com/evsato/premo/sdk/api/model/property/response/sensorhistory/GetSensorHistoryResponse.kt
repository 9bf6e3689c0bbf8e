package com.evsato.premo.sdk.api.model.property.response.sensorhistory

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.sensorhistory.SensorHistoryModel

/**
 * 【Response】센서 히스토리 조회
 *
 */
class GetSensorHistoryResponse : BaseListResponseModel<SensorHistoryModel>()
