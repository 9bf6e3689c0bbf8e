package com.evsato.premo.sdk.api.model.device.response

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.device.DeviceModel

/**
 * Device Get API Response Body Model Class
 *
 * [복수 객체 처리] - Response Body
 * 현재 Field 가 존재하지 않는 상태.
 */
class DeviceGetResponse : BaseListResponseModel<DeviceModel>()
