package features

import android.content.Context
import android.content.SharedPreferences
import com.talvitor.server.ctsquick.App

/**
 * Feature switches and feature use, kept in the "feature_flags" preferences. A feature (by its number: 17 Douyin
 * clean, 18 Kuaishou clean ...) is on unless "feature_enabled_<number>" is stored as false.
 */
object FeatureFlags {
    private const val FILE_NAME = "feature_flags"
    private const val KEY_ANTIVIRUS_USED = "antivirus_used"

    private fun prefs(): SharedPreferences =
        App.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun isFeatureEnabled(feature: Int): Boolean = prefs().getBoolean("feature_enabled_$feature", true)

    /**
     * Records whether the antivirus feature has been used.
     */
    @JvmStatic
    fun setAntiVirusUsed(used: Boolean) {
        prefs().edit().putBoolean(KEY_ANTIVIRUS_USED, used).apply()
    }
}
