/*
 * Gives every grid position a span of one, so each item takes exactly one column.
 */
package com.talvitor.server.ctsquick.function.locker;

import androidx.recyclerview.widget.GridLayoutManager;

import kotlin.Metadata;

@Metadata
public final class FirstFragment$initRv$1 extends GridLayoutManager.SpanSizeLookup {
    @Override
    public int getSpanSize(int i) {
        return 1;
    }
}
