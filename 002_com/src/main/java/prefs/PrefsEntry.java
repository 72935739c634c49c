package prefs;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * One named store of {@link PrefsHelper}. Byte arrays are kept as Base64 text.
 */
public final class PrefsEntry {
    private final SharedPreferences preferences;

    PrefsEntry(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /**
     * The bytes stored under key, or def when nothing (or no valid Base64 text) is stored there.
     */
    public byte[] getBytes(String key, byte[] def) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return def;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    public int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }
}
