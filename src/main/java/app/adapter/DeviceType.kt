/*
 * Lists the device kinds; UNKNOWN comes first, so its ordinal is zero.
 */
package app.adapter

enum class DeviceType {
    UNKNOWN,
    Z_WAVE_HUB,
    DOOR_LOCK,
    ENVIRONMENT_SENSOR,
    SMOKE_SENSOR,
    GAS_SENSOR,
    DOOR_SENSOR,
    MOTION_SENSOR
}
