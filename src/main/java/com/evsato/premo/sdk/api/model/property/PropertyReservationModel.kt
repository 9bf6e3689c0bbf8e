/*
 * Holds one reservation's codes, stay times and guest details, with formatted date views and Gson
 * serialization.
 */
package com.evsato.premo.sdk.api.model.property

import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PropertyReservationModel {
    var reservId: String = ""
    var propId: String = ""
    var pinCode: String? = null
    var activationCode: String? = null
    var checkIn: Long = 0
    var checkOut: Long = 0
    var guestAdults: Int = 0
    var guestChildrens: Int = 0
    var guestInfants: Int = 0
    var currentGuest: Boolean = false
    var guestFirstName: String? = null
    var guestLastName: String? = null
    var guestEmail: String? = null
    var guestImage: String? = null
    var guestPhoneNo: String? = null

    var payoutAmountFormatted: String? = null

    // checkIn/checkOut are in seconds
    val checkInDate: String
        get() = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(checkIn * 1000))

    /**
     * Multiplies by 1000 to turn seconds into milliseconds; the default 0 formats as 1970.01.01 in
     * UTC, or the day before in zones west of UTC.
     */
    val checkOutDate: String
        get() = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(checkOut * 1000))

    /**
     * Gson writes backing fields only, so checkInDate and checkOutDate are not in this output.
     */
    fun toJsonString(): String? = Gson().toJson(this)
}
