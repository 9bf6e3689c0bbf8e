/*
 * Mutable holder for a nullable name, a state string and an integer image value. Each of the three
 * fields can be read through two getter names that return the same field.
 */
package app.places.model

class HubInfo(private var name: String?, private var state: String, private var img: Int) {

    val HubImg: Int
        get() = img

    val HubName: String?
        get() = name

    val HubState: String
        get() = state

    val Img: Int
        get() = img

    val Name: String?
        get() = name

    val State: String
        get() = state

    fun setImg(img: Int) {
        this.img = img
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun setState(state: String) {
        this.state = state
    }
}
