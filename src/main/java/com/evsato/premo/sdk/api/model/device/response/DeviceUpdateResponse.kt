package com.evsato.premo.sdk.api.model.device.response

import com.evsato.premo.sdk.api.model.bases.BaseResponseModel
import com.evsato.premo.sdk.api.model.device.DeviceModel

/**
 * Device Update API Response Body Model Class
 *
 * 현재 Field 가 존재하지 않는 상태.
 */
class DeviceUpdateResponse : BaseResponseModel<DeviceModel>()
