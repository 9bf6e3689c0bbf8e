/*
 * Lock commands with integer codes running from 1 to 8.
 */
package app.data.type

/**
 * No constant uses 0, so a zero code matches no command.
 */
enum class LockCommand(val value: Int) {
    LOCK( 1 ),
    UNLOCK( 2 ),

    UPDATE_MASTER_PIN_CODE( 3 ),

    SET_PRIVATE_PIN_CODE( 4 ),
    DELETE_PRIVATE_PIN_CODE( 5 ),

    SET_SCHEDULE_PIN_CODE( 6 ),
    EXTEND_SCHEDULE_PIN_CODE( 7 ),
    DELETE_SCHEDULE_PIN_CODE( 8 ),
}
