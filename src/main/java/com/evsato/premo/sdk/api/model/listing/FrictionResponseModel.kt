package com.evsato.premo.sdk.api.model.listing

/**
 * Holds a single code string, which stays empty until assigned.
 */
class FrictionResponseModel {
    var code = ""
}
