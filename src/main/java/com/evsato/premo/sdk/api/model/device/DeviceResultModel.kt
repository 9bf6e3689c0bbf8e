/*
 * Response wrapper that carries only a result status and has no payload.
 */
package com.evsato.premo.sdk.api.model.device

import com.evsato.premo.sdk.api.model.bases.ResultModel

class DeviceResultModel {
    var result: ResultModel = ResultModel()
}
