package lockdata;

import java.util.ArrayList;
import java.util.List;

import l7.AppInfo;

/**
 * The app-lock setup page's data: the installed apps of the grid, each with its chosen mark. FirstViewModel adds to
 * the list in place and publishes the same object again.
 */
public final class LockedAppData {
    private final List<AppInfo> apps = new ArrayList<>();

    public final List<AppInfo> getApps() {
        return apps;
    }
}
