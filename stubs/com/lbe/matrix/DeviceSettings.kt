// Stand-in for the maker's device utilities (com.lbe.matrix, not served by any registry): the SDK's own device
// settings, kept in its SharedPreferences file; each answers its default until something stores a value.
package com.lbe.matrix

import android.content.Context
import android.content.SharedPreferences

object DeviceSettings {

    const val PREFS_NAME = "lbe_matrix_settings"
    const val KEY_USER_DIMEN = "user_dimen"
    const val KEY_STRICT_MODE = "strict_mode"
    const val KEY_DISABLE_ANDROID_ID = "disable_android_id"
    const val KEY_USER_ALLOWED = "user_allowed"

    @JvmStatic
    fun getUserDimen(context: Context): String = prefs(context).getString(KEY_USER_DIMEN, "") ?: ""

    @JvmStatic
    fun isStrictMode(context: Context): Boolean = prefs(context).getBoolean(KEY_STRICT_MODE, false)

    @JvmStatic
    fun isDisableAndroidId(context: Context): Boolean = prefs(context).getBoolean(KEY_DISABLE_ANDROID_ID, false)

    /** Records whether the user has agreed to the privacy policy. */
    @JvmStatic
    fun setUserAllowed(context: Context, allowed: Boolean) {
        prefs(context).edit().putBoolean(KEY_USER_ALLOWED, allowed).apply()
    }

    @JvmStatic
    fun isUserAllowed(context: Context): Boolean = prefs(context).getBoolean(KEY_USER_ALLOWED, false)

    private fun prefs(context: Context): SharedPreferences =
        (context.applicationContext ?: context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
