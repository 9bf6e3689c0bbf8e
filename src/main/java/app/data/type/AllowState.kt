/*
 * Two-state allow flag stored as the integer 0 or 1.
 */
package app.data.type

enum class AllowState(val value: Int) {
    NOT_ALLOW( 0 ),
    ALLOW( 1 )
}
