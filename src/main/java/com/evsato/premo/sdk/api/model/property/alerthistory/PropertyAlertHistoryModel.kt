/*
 * Plain holder for one alert-history entry of a property; each field starts as an empty string or
 * zero.
 */
package com.evsato.premo.sdk.api.model.property.alerthistory

class PropertyAlertHistoryModel {
    /** 物件ID.  */
    var propId = ""
    /** 内部的シーケンス番号.  */
    var seq: Long = 0
    /** アラートタイプ.  */
    var alertType = 0
    /** アラートタイトル.  */
    var alertTitle = ""
    /** アラートメッセージ.  */
    var alertMessage = ""
    /** 作成日時.  */
    var createTime: Long = 0
}
