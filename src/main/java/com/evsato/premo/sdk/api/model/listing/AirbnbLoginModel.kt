/*
 * Holds a login id as a string, which stays empty until assigned.
 */
package com.evsato.premo.sdk.api.model.listing

class AirbnbLoginModel {
    var id = ""
}
