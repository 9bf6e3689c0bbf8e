/*
 * Three fixed login roles, compared as enum constants.
 */
package login.role

enum class LoginRole {
    HOST, GUEST, NONE
}
