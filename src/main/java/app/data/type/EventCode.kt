package app.data.type

/** Event code of a smoke sensor's history rows, from the event groups of EventType. */
enum class EventCode(val value: Int) {
    SMOKE_DETECTED( EventType.SMOKE_DETECTED_EMERGENCY.value )
}
