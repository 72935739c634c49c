package config;

/**
 * Preference keys of the main screen's one-time steps.
 */
public final class AppKeys {
    private AppKeys() {
    }

    /**
     * Set once the phone manager has been opened by itself after the permission step.
     */
    public static String phoneManagerKey() {
        return "key_auto_phone_manager_shown";
    }

    /**
     * Set once the new-user guide has been shown on the optimize tab.
     */
    public static String newsGuideKey() {
        return "key_new_user_guide_shown";
    }
}
