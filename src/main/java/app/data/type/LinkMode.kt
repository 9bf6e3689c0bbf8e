/*
 * Link modes stored as the integer 0 or 1.
 */
package app.data.type

enum class LinkMode(val value: Int) {
    SINGLE_USE( 0 ),
    ALLOW_TO_LINK_MULTIPLE_PROPERTY( 1 );
}
