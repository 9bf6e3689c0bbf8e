/*
 * Wraps a single ResultModel, created up front as the default value.
 */
package com.evsato.premo.sdk.api.model.zhub

import com.evsato.premo.sdk.api.model.bases.ResultModel

class ZHubResultModel {

    var result: ResultModel = ResultModel()

}
