package app.data.type

/**
 * Device category sent as dev-cat when a sensor's history is fetched: the thousands of the device
 * model codes in DeviceType.
 */
enum class ApiSensorType(val value: Int) {
    DOORLOCK( DeviceType.DOORLOCK_EVSATO_GKDL_5100Z.value ),
    DOOR_SENSOR( DeviceType.CONTACT_SENSOR_HEIMANN_HS1DS_Z.value ),
    SMOKE_SENSOR( DeviceType.SMOKE_SENSOR_HEIMANN_HS1SA_Z.value ),
    MOVEMENT_SENSOR( DeviceType.PIR_SENDSOR_HEIMANN_HS1MS_Z.value ),
    ENVIRONMENT_SENSOR( DeviceType.CLIMATE_SENSOR_HEIMANN_HS1HT_Z.value ),
    GAS_SENSOR( DeviceType.GAS_SENSOR_HEIMAMM_HS1CG_Z.value )
}
