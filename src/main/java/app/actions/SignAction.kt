/*
 * Enumerates the two sign actions, each paired with a fixed integer value.
 */
package app.actions

enum class SignAction(val value: Int) {
    SIGN_UP(1), SIGN_IN(2)
}
