/*
 * Package kinds whose stored string differs from the constant name.
 */
package app.data.type

/**
 * Use value, not name, when matching the string form: PKG_PRM_PRE_PAID stores "PKG-PRM-PPAID".
 */
enum class PackageType(val value: String) {
    NONE( "NONE" ),
    PKG_PRM( "PKG-PRM" ),
    PKG_PRM_PRE_PAID( "PKG-PRM-PPAID" ),
    PKG_STD( "PKG-STD" ),
    PKG_STD_PRE_PAID( "PKG-STD-PPAID" )
}
