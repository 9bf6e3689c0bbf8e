package app.ui.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Base of the app's preference classes: typed reads and writes on the app's default
 * SharedPreferences file.
 */
open class PreferencesHelper(context: Context) {

    private val preferences: SharedPreferences = context.applicationContext
        .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
