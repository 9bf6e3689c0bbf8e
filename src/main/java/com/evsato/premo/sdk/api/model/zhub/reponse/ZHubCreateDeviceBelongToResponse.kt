/*
 * Response type binding BaseListResponseModel to DeviceModel items, adding no members of its own.
 */
package com.evsato.premo.sdk.api.model.zhub.reponse

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.device.DeviceModel

class ZHubCreateDeviceBelongToResponse : BaseListResponseModel<DeviceModel>() {
}
