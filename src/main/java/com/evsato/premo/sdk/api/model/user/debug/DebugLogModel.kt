/*
 * Holds one debug log entry with a numeric time, a message and data text.
 */
package com.evsato.premo.sdk.api.model.user.debug

class DebugLogModel {
    var msgTime: Long = 0
    var msg: String? = null
    var data: String? = null
}
