package com.evsato.premo.sdk.api.model.guest


import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel

import java.util.ArrayList
import java.util.Date

class GuestDashboardModel {

    // Guest 의 Dashboard Resource.
    // 예약번호
    var reservId: String? = null
    // 체크인 시간
    var checkIn: Long = 0L
    // 체크아웃 시간
    var checkOut: Long = 0L

    // Alert List Container Resource
    var alertList: ArrayList<PropertyAlertHistoryModel>? = null

    /**
     * GuestDashboardModel.getCheckOutUntilDay
     * [Utility Function]
     * 현재 시간을 기준으로 Guest 의 체크아웃 시점까지 몇일이 남았는지에 대한 공식
     *
     * @return Guest 의 체크아웃 시점까지 몇일이 남았는지에 대한 결과
     */
    fun getCheckOutUntilDay(): String {
        // checkOut holds seconds. Integer division truncates toward zero: 47 hours left gives 1,
        // and a past checkout gives zero or a negative count.
        val diff: Long = checkOut * 1000 - Date().time
        return (diff / (24 * 60 * 60 * 1000)).toString()
    }

    /**
     * GuestDashboardModel.getCheckOutUntilHours
     * [Utility Function]
     * 현재 시간을 기준으로 Guest 의 체크아웃 시점까지 몇시간이 남았는지에 대한 공식
     *
     * @return Guest 의 체크아웃 시점까지 몇시간이 남았는지에 대한 결과
     */
    fun getCheckOutUntilHours(): String {
        // Exact times keep the minutes: now 13:50 and checkout 15:10 give 1 whole hour.
        val diff: Long = checkOut * 1000 - Date().time
        return (diff / (60 * 60 * 1000)).toString()
    }

    // Device Status List Container Resource
    var deviceStatusList: ArrayList<DeviceModel>? = null
}
