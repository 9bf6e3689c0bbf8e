package com.evsato.premo.sdk.api.model.listing

import com.google.gson.annotations.SerializedName

/**
 * Holds the same access_token and generated fields, both empty until assigned.
 */
class AirbnbV1AuthorizeModel {
    @SerializedName("access_token")
    var accessToken: String = ""
    @SerializedName("generated")
    var generated: String = ""
}
