/*
 * Adapts a String-consuming lambda to the dialog's ContentListener by forwarding each value.
 */
package app.dialog

internal class ListenerWrapper(private val listener: (String)-> Unit) : ReservationDetailDialog.ContentListener {
    override fun accept(content: String) {
        listener(content)
    }
}
