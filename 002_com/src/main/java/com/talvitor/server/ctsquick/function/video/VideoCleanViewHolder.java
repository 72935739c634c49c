/*
 * RecyclerView holder that keeps an item's data binding next to its view, so adapters can reach
 * the bound views through getE.
 */
package com.talvitor.server.ctsquick.function.video;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Metadata;

@Metadata
public final class VideoCleanViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
    /**
     * Binding for this row. The constructor checks that it is not null.
     */
    private final T e;

    public VideoCleanViewHolder(View itemView, T e) {
        super(itemView);
        // RecyclerView.ViewHolder already rejects a null itemView in super(). The checks after it
        // throw on a null binding.
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(e, "e");
        this.e = e;
    }

    public final T getE() {
        return this.e;
    }
}
