/*
 * Room states with integer codes spaced 100 apart, from 0 to 300.
 */
package app.data.type

enum class RoomState(val value: Int) {
    CHECK( 0 ),
    READY( 100 ),
    USING( 200 ),
    CLEANING( 300 ),
}
