package com.evsato.premo.sdk.api.model.listing

import com.google.gson.annotations.SerializedName

/**
 * Pairs an airlock object with friction data, and both default to freshly built instances.
 */
class AirbnbAuthorizeModel {
    var airlock: AirbnbAirlockModel = AirbnbAirlockModel()
    @SerializedName("friction_data")
    var frictionData: FrictionDataModel = FrictionDataModel()
}
