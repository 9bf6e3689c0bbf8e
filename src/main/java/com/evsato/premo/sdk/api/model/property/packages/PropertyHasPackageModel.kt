/*
 * Holds whether a property has a package, along with its ID, name and image.
 */
package com.evsato.premo.sdk.api.model.property.packages

class PropertyHasPackageModel() {

    var propHasPackage: Boolean = false
    var propId: String = ""
    var propName: String = ""
    var propImage: String = ""
}
