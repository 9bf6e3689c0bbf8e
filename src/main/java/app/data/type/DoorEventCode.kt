package app.data.type

/** Event codes of a door (contact) sensor's history rows, from the event groups of EventType. */
enum class DoorEventCode(val value: Int) {
    SECURE_OPENDED( EventType.CONTACT_SENSOR_OPENED_SECURITY.value ),
    OPENDED( EventType.DEVICE_STATUS_UPDATE.value )
}
