package com.evsato.premo.sdk.api.model.property.sensorhistory

/**
 * 프로퍼티 센서 히스토리 모델
 */
class SensorHistoryModel {

    /**
     * 디바이스 ID
     */
    var devId: String? = null

    /**
     * 프로퍼티 ID
     */
    var propId: String? = null

    /**
     * zHub ID
     */
    var zHubId: String? = null

    /**
     * 디바이스 이름
     */
    var devName: String? = null

    /**
     * 디바이스 카테고리
     */
    var devCategory: Int = 0

    /**
     * status data 값
     */
    var data1: String? = null

    /**
     * status data 값
     */
    var data2: String? = null

    /**
     * 이벤트 코드
     */
    var eventCode: Int = 0

    /**
     * 이벤트 발생 시간
     */
    var eventTime: Long = 0
}
