/*
 * Holds a place ID, name and other text, each an empty string by default.
 */
package com.evsato.premo.sdk.api.model.property.local

class PropertyLocalInformationModel {
    var googlePlaceId: String = ""
    var name: String = ""
    var otherInfo: String = ""
}
