package com.evsato.premo.sdk.api.model.push

/**
 * Push 수신 메시지 형태 정보
 */
class PushNotificationModel {

    /**
     * 푸쉬 타입
     */
    var pushType: Int = 0

    /**
     * 이벤트 발생 시간
     */
    var timestamp: Int = 0

    /**
     * 디바이스 타입
     */
    var deviceType: Int = 0

    /**
     * 디바이스 상태
     */
    var statusValue1: Int = 0
    /**
     * More device status values, like statusValue1; each defaults to 0 until set.
     */
    var statusValue2: Int = 0
    var statusValue3: Int = 0
    var statusValue4: Int = 0

    /**
     * 푸쉬 메세지
     */
    var msg: String = ""
}
