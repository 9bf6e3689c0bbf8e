package com.evsato.premo.sdk.api.model.listing

/**
 * Nests a friction response object, which carries a single code string.
 */
class FrictionDataModel {
    var response: FrictionResponseModel = FrictionResponseModel()
}
