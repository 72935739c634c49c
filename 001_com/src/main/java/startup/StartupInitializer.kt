package startup

import android.content.Context
import z7.PrivacyChecker

/**
 * Start-up steps that wait for the user's privacy consent.
 */
object StartupInitializer {

    /**
     * Records the consent, so the splash no longer sends the user to the policy page.
     */
    fun onPrivacyAgreed(context: Context) {
        context.getSharedPreferences(PrivacyChecker.PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(PrivacyChecker.KEY_AGREED, true)
            .apply()
    }
}
