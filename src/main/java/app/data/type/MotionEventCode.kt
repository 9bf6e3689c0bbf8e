package app.data.type

/** Event code of a motion sensor's history rows, from the event groups of EventType. */
enum class MotionEventCode(val value: Int) {
    MOTION_DETECTED( EventType.PIR_SENSOR_DETECTED_SECURITY.value )
}
