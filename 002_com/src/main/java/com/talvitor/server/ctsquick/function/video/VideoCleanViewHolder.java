package com.talvitor.server.ctsquick.function.video;

import runtime.Intrinsics;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Metadata;

@Metadata
public final class VideoCleanViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
    private final T e;

    public VideoCleanViewHolder(View itemView, T e) {
        super(itemView);
        Intrinsics.f(itemView, "itemView");
        Intrinsics.f(e, "e");
        this.e = e;
    }

    public final T getE() {
        return this.e;
    }
}
