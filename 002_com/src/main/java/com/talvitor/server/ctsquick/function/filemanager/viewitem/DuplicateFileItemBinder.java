/*
 * Renders one group of duplicate files as a summary row showing a cover chosen by group type, a
 * selection checkbox, the total size, the file count and the title. Types 1 and 2 load the group's
 * path through Glide; other types use fixed drawables. The checkbox and the rest of the row are
 * separate tap targets. A checkbox tap reports onCheckBoxClick with the group. A row tap first
 * passes a shared ClickFilter and then reports onItemClick with the group and position. Both paths
 * check the listener for null before use.
 */
package com.talvitor.server.ctsquick.function.filemanager.viewitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemDupliateFileLayoutBinding;

import app.toast.ClickFilter;

import model.DuplicateGroup;

import java.io.File;

import com.drakeet.multitype.ItemViewBinder;

import listener.ItemClickListener;

import app.toast.SizeFormatter;

public final class DuplicateFileItemBinder extends ItemViewBinder<DuplicateGroup, DuplicateFileItemBinder.ViewHolder> {

    /**
     * This field may be null or replaced after construction. Each tap reads it through the getter
     * at that moment, so a replacement takes effect without rebinding.
     */
    public ItemClickListener<DuplicateGroup> onItemClickListener;

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final LbesecItemDupliateFileLayoutBinding itemBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemBinding = (LbesecItemDupliateFileLayoutBinding) DataBindingUtil.bind(itemView);
        }

        public final LbesecItemDupliateFileLayoutBinding getItemBinding() {
            return this.itemBinding;
        }
    }

    public DuplicateFileItemBinder(ItemClickListener<DuplicateGroup> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Unlike onItemClicked, the checkbox path has no repeated-tap filter, so each tap reaches a
     * non-null listener.
     */
    public static final void onCheckBoxClicked(DuplicateFileItemBinder this$0, DuplicateGroup item, View view) {
        if (this$0.getOnItemClickListener() != null) {
            this$0.getOnItemClickListener().onCheckBoxClick(item);
        }
    }

    /**
     * Uses the single ClickFilter instance. When it flags the tap, the method returns before
     * reading the listener, so the tap is dropped rather than queued.
     */
    public static final void onItemClicked(DuplicateFileItemBinder this$0, DuplicateGroup item, int position, View view) {
        ClickFilter companion = ClickFilter.Companion.getInstance();
        // Ignore repeated clicks
        if (companion.isDoubleClick(view)) {
            return;
        }
        if (this$0.getOnItemClickListener() != null) {
            this$0.getOnItemClickListener().onItemClick(item, position);
        }
    }

    public final ItemClickListener<DuplicateGroup> getOnItemClickListener() {
        return this.onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final DuplicateGroup item) {
        LbesecItemDupliateFileLayoutBinding itemBinding = holder.getItemBinding();
        final int position = getPosition(holder);
        // Clears any Glide request still attached to this recycled view before the cover is
        // chosen. Without this, a load started for an earlier group could finish into a row that
        // now shows a drawable.
        Glide.with(holder.itemView).clear(itemBinding.ivFileType);
        // Types 1 and 2 load the file at the group's path. Type 8 gets one drawable, and type 16
        // and every other type share a second one.
        if (item.getType() == 2 || item.getType() == 1) {
            Context context = holder.itemView.getContext();
            File file = new File(item.getPath());
            Glide.with(context).load(file).into(itemBinding.ivFileType);
        } else if (item.getType() == 8) {
            itemBinding.ivFileType.setImageResource(2131231321);
        } else if (item.getType() == 16) {
            itemBinding.ivFileType.setImageResource(2131231320);
        } else {
            itemBinding.ivFileType.setImageResource(2131231320);
        }
        // The checkbox image is set only here from the group's selection, so a selection change
        // shows after the row is bound again.
        if (item.isSelected()) {
            itemBinding.ivCheckBox.setImageResource(2131231161);
        } else {
            itemBinding.ivCheckBox.setImageResource(2131231162);
        }
        itemBinding.tvSize.setText(SizeFormatter.formatSize(item.getSize(), false));
        // The count is the size of the group's item list; for example, three copies show 3. The
        // same number also feeds the string resource below.
        itemBinding.tvCount.setText(String.valueOf(item.getItems().size()));
        itemBinding.ivCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DuplicateFileItemBinder.onCheckBoxClicked(DuplicateFileItemBinder.this, item, view);
            }
        });
        // Fills a string resource that takes the file count as its single argument, for example 3
        // for a group of three items.
        itemBinding.tvDuplicate.setText(holder.itemView.getContext().getString(2131820842, Integer.valueOf(item.getItems().size())));
        itemBinding.tvFileTitle.setText(item.getTitle());
        // Both listeners are set on every bind, so a recycled view reports the group it now shows
        // and the position captured above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DuplicateFileItemBinder.onItemClicked(DuplicateFileItemBinder.this, item, position, view);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching to the parent, because the RecyclerView adds the row itself.
        View inflate = inflater.inflate(R.layout.lbesec_item_dupliate_file_layout, parent, false);
        return new ViewHolder(inflate);
    }
}
