/*
 * Receives an EventFlag along with an optional payload of any type.
 */
package app.guest.property.event

interface EventFlagListener {
    fun onFlagEvent(flag: EventFlag, any: Any?)
}
