package com.evsato.premo.sdk.api.model.listing

/**
 * Holds a property's id, name and image as strings, each empty by default.
 */
class ListingModel {
    var propertyId = ""
    var propertyName = ""
    var propertyImage = ""
}
