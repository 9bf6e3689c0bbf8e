package com.evsato.premo.sdk.api.model.listing

import com.google.gson.annotations.SerializedName

/**
 * Holds the access_token and generated strings from JSON, and both default to empty.
 */
class AirbnbV1AuthorizeEmailModel {
    @SerializedName("access_token")
    var accessToken: String = ""
    @SerializedName("generated")
    var generated: String = ""
}
