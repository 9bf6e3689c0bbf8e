/*
 * Holds one guest reservation's stay times, property access details, house rules and host details
 * as mutable fields, and turns the stay period into a display string. Only getGuestPropertyDate
 * computes anything, and it reads just checkIn and checkOut.
 */
package com.evsato.premo.sdk.api.model.guestreservation

import com.evsato.premo.sdk.api.model.property.local.PropertyLocalInformationModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GuestReservationModel {

    var reservId: String? = null
    var userId: String? = null
    var status = 0
    var checkIn: Long = 0
    var checkOut: Long = 0
    var propName: String? = null
    var imageUrl: String? = null
    var zipCode: String? = null
    var pinCode: String? = null
    var addrOther: String? = null
    var wifiSsid: String? = null
    var wifiPassword: String? = null
    var wifiOtherInfo: String? = null
    var gpsCoordinate: String? = null
    var ruleAllowSmoking = 0
    var ruleAllowParty = 0
    var ruleGarbage: String? = null
    var ruleLimitArea: String? = null
    var ruleCheckOutArrange: String? = null
    var secureMode = 0
    /**
     * Non-null with an empty default; the explicit getter and setter only pass the value through.
     */
    var hostName: String = ""
        get() {
            return field
        }
        set(hostName) {
            field = hostName
        }
    var hostImageUrl: String? = null
    var localInfoList: ArrayList<PropertyLocalInformationModel>? = null

    // checkIn and checkOut are epoch seconds
    fun getGuestPropertyDate(dateFormat: String): String {
        // Both ends use the same pattern, the default locale and the default time zone.
        // Multiplying by 1000 on a Long turns seconds into milliseconds, so a checkIn of 86400
        // becomes 86400000, one day after the epoch, and a zero value formats as the epoch itself.
        return java.lang.String.format(Locale.getDefault(), "%s - %s",
                SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(checkIn * 1000)),
                SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(checkOut * 1000))
        )
    }
}
