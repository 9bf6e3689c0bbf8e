/*
 * Result codes as integers, with 0 for success and each failure a distinct negative number from -1
 * to -10. nameOf turns a raw code back into the matching constant's name.
 */
package app.data.type

enum class ResultCode(val value: Int) {
    SUCCESS( 0 ),
    UNKNOWN_ERROR( -1 ),
    APP_NEEDS_TO_UPDATED( -2 ),
    AUTHENTICATION_ERROR( -3 ),
    PARAMETER_ERROR( -4 ),
    NOT_FOUND( -5 ),
    ALREADY_EXIST( -6 ),
    NOT_ACCESSIBLE( -7 ),
    SUBSCRIPTION_EXPIRED( -8 ),
    ADDITIONAL_OPERATION_IS_REQUIRED( -9 ),
    NOT_ALLOWED( -10 );

    companion object {
        /**
         * Compares the raw code with each constant's value in turn and returns that constant's
         * name, so -4 gives "PARAMETER_ERROR". A code with no constant, such as 5 or -11, falls to
         * the final branch and also yields "UNKNOWN_ERROR", the same string as -1.
         */
        fun nameOf(value: Int): String {
            return when (value) {
                SUCCESS.value -> SUCCESS.toString()
                UNKNOWN_ERROR.value -> UNKNOWN_ERROR.toString()
                APP_NEEDS_TO_UPDATED.value -> APP_NEEDS_TO_UPDATED.toString()
                AUTHENTICATION_ERROR.value -> AUTHENTICATION_ERROR.toString()
                PARAMETER_ERROR.value -> PARAMETER_ERROR.toString()
                NOT_FOUND.value -> NOT_FOUND.toString()
                ALREADY_EXIST.value -> ALREADY_EXIST.toString()
                NOT_ACCESSIBLE.value -> NOT_ACCESSIBLE.toString()
                SUBSCRIPTION_EXPIRED.value -> SUBSCRIPTION_EXPIRED.toString()
                ADDITIONAL_OPERATION_IS_REQUIRED.value -> ADDITIONAL_OPERATION_IS_REQUIRED.toString()
                NOT_ALLOWED.value -> NOT_ALLOWED.toString()
                else -> UNKNOWN_ERROR.toString()
            }
        }
    }
}
