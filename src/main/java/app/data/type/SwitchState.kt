package app.data.type

/**
 * OFF is 0 and ON is 1, so value reads as a single bit.
 */
enum class SwitchState(val value: Int) {
    OFF( 0 ),
    ON( 1 )
}
