/*
 * Wraps a single ResultModel, which starts as a new default instance rather than null.
 */
package com.evsato.premo.sdk.api.model.property

import com.evsato.premo.sdk.api.model.bases.ResultModel

class PropertyResultModel {
    var result: ResultModel = ResultModel()
}
