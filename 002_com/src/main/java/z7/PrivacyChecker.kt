package z7

import android.content.Context

/**
 * The privacy consent gate of the start path. Consent is recorded once, when the user agrees on
 * the privacy policy page (startup.StartupInitializer.onPrivacyAgreed).
 */
object PrivacyChecker {
    const val PREFS_NAME = "privacy_policy"
    const val KEY_AGREED = "key_privacy_agreed"

    /**
     * True while the user has not agreed to the policy yet.
     */
    fun shouldShowPolicy(context: Context): Boolean {
        return !context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)
    }
}
