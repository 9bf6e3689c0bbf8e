/*
 * Kinds of event sent to an EventFlagListener.
 */
package app.guest.property.event

enum class EventFlag {
    LOCATION,
    PROPERTY,
    HOUSE,
    FRAGMENT_TOUCH
}
