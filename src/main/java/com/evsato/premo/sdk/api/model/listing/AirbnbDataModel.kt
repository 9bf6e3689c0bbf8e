package com.evsato.premo.sdk.api.model.listing

import com.google.gson.annotations.SerializedName

/**
 * Carries the site_key and android_site_key values, each defaulting to an empty string.
 */
class AirbnbDataModel {
    @SerializedName("site_key")
    var siteKey = ""
    @SerializedName("android_site_key")
    var androidSiteKey = ""
}
