/*
 * Exposes a fixed set of stored settings as typed properties, each under its own companion key,
 * whose getters and setters go through the string and boolean helpers inherited from
 * PreferencesHelper. Instances come from the companion. It stores the given Context in a shared
 * static field before constructing, because the superclass constructor argument reads that field.
 */
package app.ui.util

import android.content.Context

class AppPreferences : PreferencesHelper(CONTEXT) {


    /*************************************************************************
     * LOCAL VARIABLES
     *
     * Here, we define our application's local variables
     * So, we access it from PreferencesHelper
     *************************************************************************/

    var appearance: String
        get() = getString(APPEARANCE_KEY) ?: ""
        set(value) {
            putString(APPEARANCE_KEY, value)
        }

    /**
     * Like the other string properties, this returns an empty string when the helper yields null,
     * so an unset key reads the same as one saved as empty.
     */
    var language: String
        get() = getString(LANGUAGE_KEY) ?: ""
        set(value) {
            putString(LANGUAGE_KEY, value)
        }

    var currentPropertyId: String
        get() = getString(CURRENT_PROPERTY_ID_KEY) ?: ""
        set(value) {
            putString(CURRENT_PROPERTY_ID_KEY, value)
        }

    var guestCurrentReservationId: String
        get() = getString(GUEST_RESERVATION_ID_KEY) ?: ""
        set(value) {
            putString(GUEST_RESERVATION_ID_KEY, value)
        }

    /**
     * Reads as true when nothing has been stored, unlike the token flag below, which defaults to
     * false.
     */
    var isLocationPermissionGranted: Boolean
        get() = getBoolean(LOCATION_PERMISSION_KEY, true)
        set(value) {
            putBoolean(LOCATION_PERMISSION_KEY, value)
        }

    var isAirbnbAccessTokenExpired: Boolean
        get() = getBoolean(AIRBNB_TOKEN_EXPIRED_KEY, false)
        set(value) {
            putBoolean(AIRBNB_TOKEN_EXPIRED_KEY, value)
        }



    /*************************************************************************
     * COMPANION OBJECT
     *
     * Here, we define our application's companion keys, values
     * and the Preferences factory
     *************************************************************************/

    companion object {

        private const val LANGUAGE_KEY = "PREMO_LANGUAGE"
        private const val APPEARANCE_KEY = "PREMO_APPEARANCE"
        private const val CURRENT_PROPERTY_ID_KEY = "PREMO_CURRENT_PROPERTY_ID"
        private const val GUEST_RESERVATION_ID_KEY = "PREMO_GUEST_CURRENT_RESERVID"
        private const val LOCATION_PERMISSION_KEY = "PREMO_LOCATION_PERMISSION"
        private const val AIRBNB_TOKEN_EXPIRED_KEY = "PREMO_IS_AIRBNB_ACCESS_TOKEN_EXPIRE"

        /**
         * Shared by every instance and overwritten on each create call, so the next construction
         * reads the most recently passed context.
         */
        private lateinit var CONTEXT: Context


        fun create(context: Context): AppPreferences {
            // This must be assigned before the constructor runs, because reading the lateinit
            // field earlier throws UninitializedPropertyAccessException.
            CONTEXT = context

            return AppPreferences()
        }

        /**
         * Delegates to create, so each call builds a fresh object and replaces the stored context.
         */
        fun getInstance(context: Context): AppPreferences = create(context)

        /**
         * Returns the companion itself.
         */
        val FACTORY: Companion
            get() = this

    }


}
