package com.evsato.premo.sdk.api.model.listing

import com.google.gson.annotations.SerializedName

/**
 * Maps id and first_name; firstName is lateinit, so reading it before it is assigned throws.
 */
class AirbnbUserInfoModel {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("first_name")
    lateinit var firstName: String
}
