/*
 * Order statuses with integer codes that are not consecutive.
 */
package app.data.type

enum class OrderStatus(val value: Int) {
    REQUEST( 0 ),
    REFUNDED( 1 ),
    PAID( 10 ),
    CLEANING( 20 ),
    CLEANING_COMPLETE( 30 )
}
