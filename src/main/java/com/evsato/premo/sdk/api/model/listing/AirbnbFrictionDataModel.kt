package com.evsato.premo.sdk.api.model.listing

/**
 * Describes one friction entry by name, status, style, version and a nested AirbnbDataModel.
 */
class AirbnbFrictionDataModel {
    var data: AirbnbDataModel = AirbnbDataModel()
    var name = ""
    var status = 0
    var style = ""
    var version = ""
}
