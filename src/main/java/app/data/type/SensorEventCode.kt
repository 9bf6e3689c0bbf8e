package app.data.type

/** Event codes of climate and gas sensor history rows, from the event groups of EventType. */
enum class SensorEventCode(val value: Int) {
    TEMPERATURE_UPDATED( EventType.DEVICE_STATUS_UPDATE.value ),
    GAS_DETECTED( EventType.GAS_DETECTED_EMERGENCY.value )
}
