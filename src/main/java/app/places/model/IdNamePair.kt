/*
 * Serializable mutable pair of an id and a name. Id and PairId read the same field, as do Name and
 * PairName.
 */
package app.places.model

import java.io.Serializable

class IdNamePair(private var id: String, private var name: String) : Serializable {

    val Id: String
        get() = id

    val Name: String
        get() = name

    val PairId: String
        get() = id

    val PairName: String
        get() = name


    fun setId(id: String) {
        this.id = id
    }

    fun setName(name: String) {
        this.name = name
    }

}
