/*
 * Generic response envelope pairing a result status with a nullable list payload, which starts as
 * an empty list.
 */
package com.evsato.premo.sdk.api.model.bases

open class BaseListResponseModel<T> {
    var result: ResultModel = ResultModel()
    var payload: ArrayList<T>? = arrayListOf()
}
