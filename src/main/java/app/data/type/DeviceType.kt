/*
 * Device models paired with integer codes, grouped by thousands.
 */
package app.data.type

enum class DeviceType(val value: Int) {
    /**
     * Code 0 is the fallback; each later block of 1000 holds one kind of device, so the three door
     * locks share 2000 to 2002.
     */
    UNKNOWN( 0 ),
    Z_WAVE_HUB_PREMO(1000 ),
    
    DOORLOCK_EVSATO_GKDL_5100Z( 2000 ),
    DOORLOCK_EVSATO_GKDL_8000Z( 2001 ),
    DOORLOCK_EVSATO_GKDL_1000Z( 2002 ),

    CONTACT_SENSOR_HEIMANN_HS1DS_Z( 3000 ),

    SMOKE_SENSOR_HEIMANN_HS1SA_Z( 4000 ),

    PIR_SENDSOR_HEIMANN_HS1MS_Z( 5000 ),

    CLIMATE_SENSOR_HEIMANN_HS1HT_Z( 6000 ),

    GAS_SENSOR_HEIMAMM_HS1CG_Z( 7000 )
}
