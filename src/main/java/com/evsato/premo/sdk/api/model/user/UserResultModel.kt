/*
 * Wraps a single ResultModel, which starts as a new empty instance.
 */
package com.evsato.premo.sdk.api.model.user

import com.evsato.premo.sdk.api.model.bases.ResultModel

class UserResultModel {
    var result: ResultModel = ResultModel()
}
