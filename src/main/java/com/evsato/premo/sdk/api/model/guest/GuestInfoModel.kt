package com.evsato.premo.sdk.api.model.guest

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Guest Information
 *
 * @property reservId 예약 아이디
 * @property propName 숙소의 이름
 * @property checkIn 체크인 시간
 * @property checkOut 체크아웃 시간
 */
class GuestInfoModel(
    var reservId: String,
    var propName: String,
    var checkIn: Long,
    var checkOut: Long
) : Serializable {
    /**
     * checkIn and checkOut hold seconds, hence the 1000 factor. Both ends use one pattern, joined
     * as "start - end".
     */
    fun getGuestPropertyDate(dateFormat: String): String {
        return String.format(
            Locale.getDefault(),
            "%s - %s",
            SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(checkIn * 1000)),
            SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(checkOut * 1000))
        )
    }
}
