/*
 * Two-state access flag stored as the integer 0 or 1.
 */
package app.data.type

enum class AccessState(val value: Int) {
    NOT_ACCESS( 0 ),
    ACCESS( 1 )
}
