/*
 * Status code and message, with code defaulting to -1 and msg to empty.
 */
package com.evsato.premo.sdk.api.model.bases

class ResultModel {
    var code: Int = -1
    var msg: String = ""
}
