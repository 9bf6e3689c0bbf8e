/*
 * Mutable subscription entry with an id, product code, name, integer status, end date, property
 * name and a selection flag. Six of the seven fields have two getter names that read the same
 * field, and every field has a setter.
 */
package app.places.model

class Subscription(private var subsId: String, private var prodCode: String, private var subsName: String, private var status: Int,
                   private var endDate: String, private var propertyName: String, private var checked: Boolean = false) {

    /**
     * Because of this reset, a caller that wants an entry to start selected must call
     * setChecked(true) after construction.
     */
    init {
        // the selection always starts cleared, whatever was passed in
        checked = false
    }

    val EndDate: String
        get() = endDate

    val ExpiryDate: String
        get() = endDate

    val ProdCode: String
        get() = prodCode

    val ProductCode: String
        get() = prodCode

    val PropertyName: String
        get() = propertyName

    /**
     * Typed String? although it returns the non-null propertyName, so callers using this name must
     * handle a nullable type.
     */
    val Property: String?
        get() = propertyName

    val Status: Int
        get() = status

    val StatusCode: Int
        get() = status

    val SubsId: String
        get() = subsId

    val Id: String
        get() = subsId

    val SubsName: String
        get() = subsName

    val Name: String
        get() = subsName

    val Checked: Boolean
        get() = checked

    fun setChecked(checked: Boolean) {
        this.checked = checked
    }

    fun setEndDate(endDate: String) {
        this.endDate = endDate
    }

    fun setProdCode(prodCode: String) {
        this.prodCode = prodCode
    }

    fun setPropertyName(propertyName: String) {
        this.propertyName = propertyName
    }

    fun setStatus(status: Int) {
        this.status = status
    }

    fun setSubsId(subsId: String) {
        this.subsId = subsId
    }

    fun setSubsName(subsName: String) {
        this.subsName = subsName
    }

}
