package app.data.type

/**
 * COMMON_SPACE takes 0, so zero means common, not normal.
 */
enum class SpaceType(val value: Int) {
    COMMON_SPACE( 0 ),
    NORMAL( 1 )
}
