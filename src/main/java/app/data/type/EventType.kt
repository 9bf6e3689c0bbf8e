/*
 * Event kinds with integer codes, where the thousands digit groups related events.
 */
package app.data.type

enum class EventType(val value: Int) {
    /**
     * A plain status update uses 0, apart from the 1000 and 2000 blocks.
     */
    DEVICE_STATUS_UPDATE(0 ),

    GAS_DETECTED_EMERGENCY( 1000 ),
    SMOKE_DETECTED_EMERGENCY( 1001 ),
    TAMPER_OPENED_EMERGENCY( 1002 ),

    DOOR_LOCK_UNLOCKED_SECURITY( 2000 ),
    CONTACT_SENSOR_OPENED_SECURITY( 2001 ),
    PIR_SENSOR_DETECTED_SECURITY( 2002 )
}
