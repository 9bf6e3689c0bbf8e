/*
 * Generic response envelope pairing a result status with a single nullable payload, null by
 * default.
 */
package com.evsato.premo.sdk.api.model.bases

open class BaseResponseModel<T> {
    var result: ResultModel = ResultModel()
    var payload: T? = null
}
