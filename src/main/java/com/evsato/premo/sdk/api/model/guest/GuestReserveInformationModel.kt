/*
 * Mutable holder for a reservation's check-in and check-out Ints, guest names and image.
 */
package com.evsato.premo.sdk.api.model.guest

class GuestReserveInformationModel {

    var checkIn: Int = 0
    var checkOut: Int = 0
    var guestNameF: String = ""
    var guestNameL: String = ""
    var guestImage: String = ""

}
