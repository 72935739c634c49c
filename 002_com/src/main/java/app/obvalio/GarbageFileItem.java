/*
 * Holds the display data for one row: the icon, label and tick state sit here, while the size is
 * read through from the wrapped GarbageInfo. Only the tick changes after construction.
 */
package app.obvalio;

import android.graphics.drawable.Drawable;

/**
 * A row of the garbage result list: one GarbageInfo, its icon and whether it is ticked.
 */
public class GarbageFileItem {
    private final int iconRes;
    private final String name;
    /**
     * Set from the constructor and then through setChecked when the row is ticked or unticked.
     */
    private boolean checked;
    private final Drawable icon;
    private final GarbageInfo info;

    public GarbageFileItem(int iconRes, String name, boolean checked, Drawable icon, GarbageInfo info) {
        this.iconRes = iconRes;
        this.name = name;
        this.checked = checked;
        this.icon = icon;
        this.info = info;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Drawable getIcon() {
        return icon;
    }

    public GarbageInfo getInfo() {
        return info;
    }

    /**
     * Read from info's totalSize on each call rather than stored, so changes to the GarbageInfo
     * show up here; info must not be null.
     */
    public long getSize() {
        return info.getTotalSize();
    }
}
