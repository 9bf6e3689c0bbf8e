/*
 * Holds a booking site's name and iCal URL, both empty by default.
 */
package com.evsato.premo.sdk.api.model.property.booking

/**
 * 예약 사이트 Model
 */
class PropertyBookingSiteModel {
    var siteName: String = ""
    var iCalUrl: String = ""
}
