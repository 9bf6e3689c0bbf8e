/*
 * Holds one user's profile as plain mutable properties, with a name getter that derives a display
 * name from the account whenever the stored name is empty.
 */
package com.evsato.premo.sdk.api.model.user

import app.data.type.UserRole

class UserModel {
    var id: String = ""
    var account: String = ""
    var name: String = ""
        // Falls back to the local part of the account when no name is set
        get() = if (field == "" && account != "") {
            // Takes the text before the first @, or the whole account when it contains no @.
            account.substringBefore("@")
        } else {
            field
        }
        set(value) {
            field = if (value.isNotEmpty()) value else ""
        }
    var imageUrl: String? = null
    var lastUserType: Int = UserRole.NONE.value
    var hasSubscription: Boolean = false
    var pushGuest: Boolean = false
    var hasAirBnBAccessToken: Boolean = false

    override fun toString(): String {
        return "id:$id account:$account name:$name imageUrl:$imageUrl lastUser:$lastUserType " +
                "hasSubscription:$hasSubscription pushGuest:$pushGuest" +
                "hasAirBnBAccessToken:$hasAirBnBAccessToken"
    }
}
