/*
 * Thin static wrappers over one SharedPreferences file, reached through the application context.
 * Each call fetches the preferences again. Each write uses apply, which returns before the value
 * reaches disk, while later reads in the same process already see the new value.
 */
package app.toast

import android.content.Context
import android.content.SharedPreferences
import com.talvitor.server.ctsquick.App

/**
 * The app's plain key/value settings (feature times and counts, one-time flags). They live in the "common"
 * preferences file, the one app.settings.CommonPrefs reads, so both see the same values.
 */
class AppSettings private constructor() {

    companion object {
        private const val FILE_NAME = "common"

        /**
         * App.onCreate must have set the app instance before any call here, since every read and
         * write goes through App.getContext().
         */
        private fun prefs(): SharedPreferences =
            App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        @JvmStatic
        fun getBoolean(key: String, def: Boolean): Boolean = prefs().getBoolean(key, def)

        @JvmStatic
        fun putBoolean(key: String, value: Boolean) {
            prefs().edit().putBoolean(key, value).apply()
        }

        @JvmStatic
        fun getLong(key: String, def: Long): Long = prefs().getLong(key, def)

        @JvmStatic
        fun putLong(key: String, value: Long) {
            prefs().edit().putLong(key, value).apply()
        }

        @JvmStatic
        fun getInt(key: String, def: Int): Int = prefs().getInt(key, def)

        /**
         * This overload forwards to putLong, while the Int overload below stores an int; a key
         * must be read with the getter of the type it was written with, as SharedPreferences
         * throws ClassCastException otherwise.
         */
        @JvmStatic
        fun put(key: String, value: Long) {
            putLong(key, value)
        }

        @JvmStatic
        fun put(key: String, value: Int) {
            prefs().edit().putInt(key, value).apply()
        }

        @JvmStatic
        fun getString(key: String, def: String?): String? = prefs().getString(key, def)

        @JvmStatic
        fun putString(key: String, value: String?) {
            prefs().edit().putString(key, value).apply()
        }
    }
}
