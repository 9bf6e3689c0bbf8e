/*
 * Holds a property's language code, address and rule, each defaulting to an empty string.
 */
package com.evsato.premo.sdk.api.model.property.info

class PropertyInfoModel {
    var languageCode: String = ""
    var address: String = ""
    var rule: String = ""
}
