package backpress

/**
 * A fragment that takes part in its host's back handling: the host asks it first and reads the answer as the
 * host's own code says (VideoCleanActivity leaves only on true; NotificationCleanActivity shows its stop dialog
 * only when no fragment answered true).
 */
interface BackPressHandler {
    fun onBackPressed(): Boolean
}
