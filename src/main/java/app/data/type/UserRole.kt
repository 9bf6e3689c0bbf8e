/*
 * User roles with integer codes and a companion map for looking up a role by its code.
 */
package app.data.type

import java.io.Serializable

enum class UserRole(var value: Int) {
    NONE( 0 ),
    HOST( 1 ),
    GUEST( 2 );

    companion object {
        /**
         * Built once from every constant, keyed by its code.
         */
        private val map = UserRole.values().associateBy(
            UserRole::value )
        /**
         * Delegates to requireByValue, so an unknown code throws here as well.
         */
        fun fromValue(type: Int) = requireByValue( type )
        /**
         * Returns null rather than throwing when no role has the code, for example 3.
         */
        fun findByValue(type: Int) = map[type]
        // An unknown value throws IllegalArgumentException
        fun requireByValue(type: Int): Serializable = map[type] ?: throw IllegalArgumentException( "No enum constant Type with value $type" )
        fun getTypeMap() = map
    }
}
