/*
 * Gives one shared holder whose getLibraryApp asks PrefsHelper, on each call, for the entry named
 * "library_app".
 */
package app.settings;

import com.talvitor.server.ctsquick.App;

import prefs.PrefsEntry;
import prefs.PrefsHelper;

public final class LibraryHolder {
    public static final LibraryHolder instance = new LibraryHolder();

    public final PrefsEntry getLibraryApp() {
        PrefsHelper helper = PrefsHelper.get(App.Companion.getApp());
        return helper.page("library_app");
    }
}
