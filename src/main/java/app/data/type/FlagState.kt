/*
 * Two-state set flag stored as the integer 0 or 1.
 */
package app.data.type

enum class FlagState(val value: Int) {
    NOT_SET( 0 ),
    SET( 1 )
}
