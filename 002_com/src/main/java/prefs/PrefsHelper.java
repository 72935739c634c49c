package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's named preference stores. {@link #getPreferences()} is the main store (the policy and display flags such
 * as key_is_verify, strict_verify_mode, lockscreen_logo_show); {@link #page(String)} opens a store of its own under
 * that name (page_ads_configuration, library_app ...).
 */
public final class PrefsHelper {
    private static final String MAIN_STORE = "policy_preferences";
    private static volatile PrefsHelper sInstance;

    private final Context context;

    private PrefsHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PrefsHelper get(Context context) {
        PrefsHelper helper = sInstance;
        if (helper == null) {
            synchronized (PrefsHelper.class) {
                helper = sInstance;
                if (helper == null) {
                    helper = new PrefsHelper(context);
                    sInstance = helper;
                }
            }
        }
        return helper;
    }

    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(MAIN_STORE, Context.MODE_PRIVATE);
    }

    public PrefsEntry page(String name) {
        return new PrefsEntry(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
