package com.evsato.premo.sdk.api.model.guest

import android.annotation.SuppressLint

import com.evsato.premo.sdk.api.model.device.DeviceModel
import com.evsato.premo.sdk.api.model.property.alerthistory.PropertyAlertHistoryModel

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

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
    @SuppressLint("SimpleDateFormat")
    fun getCheckOutUntilDay(): String {
        // A parse failure leaves the result at 0.
        val sdf = SimpleDateFormat("HH.dd.MM.yyyy")
        var diffDate = 0L
        try {
            val currentDate = sdf.parse(getCurrentTime())
            val checkOutDate = sdf.parse(formattedCheckOut())

            // Exact times, as for the hours, so that days and hours agree.
            val diff: Long = checkOut * 1000 - Date().time
            // Integer division truncates toward zero: 47 hours left gives 1, and a past checkout
            // gives zero or a negative count.
            diffDate = diff / (24 * 60 * 60 * 1000)
            println(diffDate.toString())
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return diffDate.toString()
    }

    /**
     * GuestDashboardModel.getCheckOutUntilHours
     * [Utility Function]
     * 현재 시간을 기준으로 Guest 의 체크아웃 시점까지 몇시간이 남았는지에 대한 공식
     *
     * @return Guest 의 체크아웃 시점까지 몇시간이 남았는지에 대한 결과
     */
    @SuppressLint("SimpleDateFormat")
    fun getCheckOutUntilHours(): String {
        val sdf = SimpleDateFormat("HH.dd.MM.yyyy")
        var diffDate = 0L
        try {
            val currentDate = sdf.parse(getCurrentTime())
            val checkOutDate = sdf.parse(formattedCheckOut())

            val diff: Long = checkOut * 1000 - Date().time
            // Exact times keep the minutes: now 13:50 and checkout 15:10 give 1 whole hour.
            diffDate = diff / (60 * 60 * 1000)
            println(diffDate.toString())
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return diffDate.toString()
    }

    /**
     * GuestDashboardModel.getCurrentTime
     * [Utility Function]
     * 현재 시간을 문자열의 Pattern 으로 변경한 메서드
     */
    private fun getCurrentTime(): String {
        // local format
        val formatter = SimpleDateFormat("HH.dd.MM.yyyy", Locale.getDefault())
        val current = formatter.format(Date())
        return current
    }

    /**
     * GuestDashboardModel.formattedCheckOut
     * [Utility Function]
     * 체크아웃 시간을 문자열의 Pattern 으로 변경한 메서드
     */
    private fun formattedCheckOut(): String {
        val formatter = SimpleDateFormat("HH.dd.MM.yyyy", Locale.getDefault())
        // checkOut holds seconds; multiplying by 1000 gives the milliseconds Date expects.
        val current = formatter.format(Date(checkOut * 1000))
        return current
    }

    // Device Status List Container Resource
    var deviceStatusList: ArrayList<DeviceModel>? = null
}
