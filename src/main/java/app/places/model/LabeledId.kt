/*
 * Mutable record of three nullable strings: name, otherInfo and placeId. Each has a second getter
 * that returns the same field (Label, Info and Id) and one setter, so a write shows through both
 * names.
 */
package app.places.model

class LabeledId(private var name: String?, private var otherInfo: String?, private var placeId: String?) {

    val Name: String?
        get() = name

    val OtherInfo: String?
        get() = otherInfo

    val PlaceId: String?
        get() = placeId

    val Label: String?
        get() = name

    val Info: String?
        get() = otherInfo

    val Id: String?
        get() = placeId

    fun setName(name: String?) {
        this.name = name
    }

    fun setOtherInfo(otherInfo: String?) {
        this.otherInfo = otherInfo
    }

    fun setPlaceId(placeId: String?) {
        this.placeId = placeId
    }
}
