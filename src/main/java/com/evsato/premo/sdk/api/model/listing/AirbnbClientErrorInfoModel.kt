package com.evsato.premo.sdk.api.model.listing

/**
 * Wraps only an airlock object, which defaults to a freshly built instance.
 */
class AirbnbClientErrorInfoModel {
    var airlock: AirbnbAirlockModel = AirbnbAirlockModel()
}
