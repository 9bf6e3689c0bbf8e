/*
 * Groups one property's dashboard data: the property itself, its current reservation, upcoming
 * reservations, alerts, device states and the ZHub. It has no logic, and every field is nullable
 * and starts as null, so callers must handle absence.
 */
package com.evsato.premo.sdk.api.model.property.allinformation

import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.property.PropertyModel
import com.evsato.premo.sdk.api.model.property.PropertyReservationModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel
import com.evsato.premo.sdk.api.model.zhub.ZHubModel

import java.util.ArrayList

/**
 * Only nextReservedGuest, alertList and deviceStatusList are lists. currentReservedGuest and zHub
 * are single objects. A null list stays distinct from an empty one.
 */
class PropertyDashboardModel {
    // 物件 ID
    /**
     * 物件IDを取得
     */
    /**
     * 物件IDをセット
     */
    var propId: String? = null

    // プロパティモデル
    /**
     * プロパティモデルを取得
     */
    /**
     * プロパティモデルをセット
     */
    var property: PropertyModel? = null

    // 現在のゲスト
    /**
     * 現在の予約内容を取得
     */
    /**
     * 現在の予約内容をセット
     */
    var currentReservedGuest: PropertyReservationModel? = null

    // 次に予約しているゲスト
    /**
     * 次のゲスト予約内容を取得
     */
    /**
     * 次のゲスト予約内容をセット
     */
    var nextReservedGuest: ArrayList<PropertyReservationModel>? = null

    // アラート一覧
    /**
     * アラート一覧を取得
     */
    /**
     * アラート一覧をセット
     */
    var alertList: ArrayList<PropertyAlertHistoryModel>? = null

    // デバイスの情報
    /**
     * デバイス状態を取得
     */
    /**
     * デバイス状態をセット
     */
    var deviceStatusList: ArrayList<DeviceModel>? = null

    // ZHub の情報
    /**
     * ZHub 状態を取得
     */
    /**
     * ZHub 状態をセット
     */
    var zHub: ZHubModel? = null
}
