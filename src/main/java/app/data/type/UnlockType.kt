/*
 * Unlock kinds with integer codes, including negative secure variants.
 */
package app.data.type

/**
 * Each SECURE_ constant holds the negated code of its plain counterpart (30 and -30); 0 and 1 have
 * none.
 */
enum class UnlockType(var value: Int) {
    UNKNOWN( 0 ),

    LOCKED( 1 ),

    UNLOCK_WITH_MASTER_PIN( 10 ),
    UNLOCK_WITH_GUEST_PIN( 20 ),
    CLEANER_UNLOCKED( 30 ),
    UNLOCKED_BY_BUTTON(40 ),
    UNLOCKED_BY_KNOB( 50 ),

    SECURE_UNLOCK_WITH_MASTER_PIN( -10 ),
    SECURE_UNLOCK_WITH_GUEST_PIN( -20 ),
    SECURE_CLEANER_UNLOCKED( -30 ),
    SECURE_UNLOCKED_BY_BUTTON( -40 ),
    SECURE_UNLOCKED_BY_KNOB( -50 )
}
