/*
 * Gathers the details of a failed API call: the result status, the server's error fields, and
 * boolean flags that classify the failure as an empty body, parse, HTTP, timeout, network or
 * unknown error.
 */
package com.evsato.premo.sdk.api.model.bases

import app.data.type.ApiAction
import com.google.gson.annotations.SerializedName
import com.evsato.premo.sdk.api.model.listing.AirbnbClientErrorInfoModel

class ResponseFailedModel {
    var result: ResultModel = ResultModel()
    /**
     * Typed as Void?, so this payload can only ever hold null.
     */
    var payLoad: Void? = null

    // error
    var apiName: String = ""
    var apiType: ApiAction = ApiAction.NONE
    var statusCode: Int = 0
    var message: String = ""
    var error: String = ""

    /**
     * The JSON keys error_code, error_message and client_error_info map onto these camel-case
     * fields through SerializedName.
     */
    @SerializedName("error_code")
    var errorCode: Int = 0

    @SerializedName("error_message")
    var errorMessage: String = ""

    @SerializedName("client_error_info")
    var clientErrorInfo: AirbnbClientErrorInfoModel = AirbnbClientErrorInfoModel()

    var isEmptyResponseBody: Boolean = false

    var isParseError: Boolean = false

    var isHttpException: Boolean = false

    var isUnknownError: Boolean = false

    // Time request out
    var isSocketTimeout: Boolean = false

    // Network is not available
    var isNetworkError: Boolean = false
}
