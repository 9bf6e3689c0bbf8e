/*
 * Holds a cleaning type option: price with unit, name, two extra texts and a checked flag.
 */
package com.evsato.premo.sdk.api.model.property.cleaning

/**
 * 청소 타입 모델
 */
class CleaningTypeModel {
    var cleanType: Int = 0
    var isBtnChecked: Boolean = false

    var price: Double = 0.00
    var priceUnit: String = ""
    var name: String = ""
    var extraInfo1: String = ""
    var extraInfo2: String = ""
}
