package com.evsato.premo.sdk.api.model.property.response.alerthistory

import com.evsato.premo.sdk.api.model.bases.BaseListResponseModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel

/**
 * 【Response】프로퍼티 Alert History
 *
 */
class PropertyAlertHistoryResponse : BaseListResponseModel<PropertyAlertHistoryModel>()
