/*
 * Mutable header state for one garbage category, created empty and filled through setters. The
 * state decides which view the group shows. size and selectedSize are stored apart, and nothing
 * here derives either one from the other.
 */
package app.obvalio;

import com.torsavio.library.function.clean.garbage.GarbageCategory;

/**
 * A group of the garbage result list. State 0 is scanning, 1 found (size and tick shown), 2 nothing
 * found.
 */
public class GarbageGroupItem {
    private GarbageCategory category;
    private int iconRes;
    /**
     * Only 0, 1 and 2 have a meaning; setState accepts any int without checking.
     */
    private int state;
    private long size;
    private long selectedSize;
    /**
     * Starts true, so a new group counts as ticked until setSelected(false) is called.
     */
    private boolean selected = true;

    public GarbageCategory getCategory() {
        return category;
    }

    public void setCategory(GarbageCategory category) {
        this.category = category;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    public void setSelectedSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
