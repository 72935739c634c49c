/*
 * An observer of the selected garbage size whose onChanged ignores every value, including null.
 */
package com.talvitor.server.ctsquick.function.clean.garbage;

public final class SelectedGarbageSizeObserver implements androidx.lifecycle.Observer<java.lang.Long> {
    
    public SelectedGarbageSizeObserver() {
        super();
    }
    
    @java.lang.Override()
    public void onChanged(@org.jetbrains.annotations.Nullable()
    java.lang.Long longBox) {
    }
}
