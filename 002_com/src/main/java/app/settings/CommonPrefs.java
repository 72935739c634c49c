/*
 * Wraps a private SharedPreferences file named "common", opened from the application instance when
 * the class loads, with long read and write helpers on the static Companion.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvitor.server.ctsquick.App;

/**
 * Repository for common preferences.
 */
public final class CommonPrefs {
    public static final Companion Companion = new Companion();
    public static final SharedPreferences prefs = App.Companion.getApp().getSharedPreferences("common", Context.MODE_PRIVATE);

    public static final class Companion {
        public Companion() {
        }

        private SharedPreferences getPrefs() {
            return CommonPrefs.prefs;
        }

        public final long getLong2(String key, long defValue) {
            return CommonPrefs.Companion.getPrefs().getLong(key, defValue);
        }

        public final void putLong2(String key, long value) {
            // apply commits to memory at once and writes to disk in the background, so an
            // immediate getLong2 sees the new value.
            CommonPrefs.Companion.getPrefs().edit().putLong(key, value).apply();
        }
    }
}
