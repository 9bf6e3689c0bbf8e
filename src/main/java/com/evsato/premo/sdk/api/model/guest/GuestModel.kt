package com.evsato.premo.sdk.api.model.guest

/**
 * Fields default to empty strings and zero, never null.
 */
class GuestModel {
    // 예약 Record 의 일련번호.
    var userId: String = ""

    // 예약번호
    var reservId: String = ""

    // 체크인 시간
    var checkIn: Long = 0L

    // 체크아웃 시간
    var checkOut: Long = 0L

    // 예약한 숙소의 일련번호
    var propId: String = ""

    // 예약번호 활성화 코드
    var activationCode: String = ""

    // 체크인 예약번호 핀코드
    var pinCode: String = ""

}
