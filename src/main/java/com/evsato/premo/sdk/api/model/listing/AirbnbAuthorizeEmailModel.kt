/*
 * Wraps a login object whose id defaults to an empty string.
 */
package com.evsato.premo.sdk.api.model.listing

class AirbnbAuthorizeEmailModel {
    var login: AirbnbLoginModel = AirbnbLoginModel()
}
