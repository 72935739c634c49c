package l7;

import android.graphics.drawable.Drawable;

/**
 * One installed app of the app-lock grid; chosen when it is in the locked_app table.
 */
public final class AppInfo {
    private final String packageName;
    private final String name;
    private final Drawable icon;
    private final boolean chosen;

    public AppInfo(String packageName, String name, Drawable icon, boolean chosen) {
        this.packageName = packageName;
        this.name = name;
        this.icon = icon;
        this.chosen = chosen;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getName() {
        return name;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final boolean isChosen() {
        return chosen;
    }
}
