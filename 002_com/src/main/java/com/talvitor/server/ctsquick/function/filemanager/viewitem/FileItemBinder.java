/*
 * Binds one file as a list row with an icon, a name, a date-and-size line and a selection
 * checkbox. Image and video files show a Glide thumbnail at CENTER scale. Any other file first
 * clears pending Glide work and then shows a fixed drawable at FIT_CENTER. A modification time of
 * zero or less is filled from the file system and stored back on the item before formatting.
 * Checkbox taps send onCheckBoxClick, and row taps pass a shared ClickFilter before sending
 * onItemClick; each happens only when the listener is non-null.
 */
package com.talvitor.server.ctsquick.function.filemanager.viewitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmOtherFileBinding;

import app.toast.ClickFilter;

import datetime.DateFormatter;

import model.ImageVideoItem;

import java.io.File;

import com.drakeet.multitype.ItemViewBinder;

import listener.ItemClickListener;

import app.toast.SizeFormatter;

public final class FileItemBinder extends ItemViewBinder<ImageVideoItem, FileItemBinder.ViewHolder> {

    /**
     * This listener may be null; both tap paths check it before calling.
     */
    public final ItemClickListener<ImageVideoItem> onclickListener;

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set once in the constructor from DataBindingUtil.bind on the inflated row, then reused
         * on every bind.
         */
        private final LbesecItemFmOtherFileBinding itemVideoBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemVideoBinding = (LbesecItemFmOtherFileBinding) DataBindingUtil.bind(itemView);
        }

        public final LbesecItemFmOtherFileBinding getItemVideoBinding() {
            return this.itemVideoBinding;
        }
    }

    public FileItemBinder(ItemClickListener<ImageVideoItem> onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Checkbox taps skip the repeated-tap filter that onItemClicked applies.
     */
    public static final void onCheckBoxClicked(FileItemBinder this$0, ImageVideoItem item, View view) {
        ItemClickListener<ImageVideoItem> itemClickListener = this$0.onclickListener;
        if (itemClickListener != null) {
            itemClickListener.onCheckBoxClick(item);
        }
    }

    /**
     * When the filter flags a tap, the method returns before the listener is even read.
     */
    public static final void onItemClicked(FileItemBinder this$0, ImageVideoItem item, int position, View view) {
        ClickFilter companion = ClickFilter.Companion.getInstance();
        // Ignore repeated clicks
        if (companion.isDoubleClick(view)) {
            return;
        }
        ItemClickListener<ImageVideoItem> itemClickListener = this$0.onclickListener;
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final ImageVideoItem item) {
        LbesecItemFmOtherFileBinding itemBinding = holder.getItemVideoBinding();
        final int position = getPosition(holder);
        // The scale type is reset to FIT_CENTER on every bind because a recycled view may still
        // hold CENTER from a media item. The media branch switches it back to CENTER.
        itemBinding.ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (!item.getFile().isVideo() && !item.getFile().isImage()) {
            // Cancels any thumbnail load still pending on this recycled view, so it cannot replace
            // the drawable set next.
            Glide.with(holder.itemView.getContext()).clear(itemBinding.ivIcon);
            if (item.getFile().isAudio()) {
                itemBinding.ivIcon.setImageResource(2131231321);
            } else if (item.getFile().isDoc()) {
                itemBinding.ivIcon.setImageResource(2131231320);
            } else {
                itemBinding.ivIcon.setImageResource(2131231320);
            }
        } else {
            itemBinding.ivIcon.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(holder.itemView.getContext()).load(new File(item.getFile().getPath())).into(itemBinding.ivIcon);
        }
        // File name: the part of the path after the "/" separator
        itemBinding.tvName.setText(item.getFile().getPath().substring(item.getFile().getPath().lastIndexOf("/") + 1));
        // Only times of 0 or less are refreshed here, unlike the fixed threshold in the
        // duplicate-content row. File.lastModified returns 0 for a missing or unreadable file, so
        // such an item retries on every bind.
        if (item.getFile().getModified() <= 0) {
            try {
                item.getFile().setModified(new File(item.getFile().getPath()).lastModified());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The date text and the SizeFormatter text for the file size are joined by one space
        // character.
        itemBinding.tvTimeSize.setText(DateFormatter.format(item.getFile().getModified()) + ' ' + SizeFormatter.formatSize(item.getFile().getSize(), false));
        // The checkbox image is set only here from the item's selection, so a selection change
        // shows after the row is bound again.
        if (item.isSelected()) {
            itemBinding.ivCheckBox.setImageResource(2131231161);
        } else {
            itemBinding.ivCheckBox.setImageResource(2131231162);
        }
        itemBinding.ivCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FileItemBinder.onCheckBoxClicked(FileItemBinder.this, item, view);
            }
        });
        // Both listeners are replaced on each bind, so a recycled view reports its current item
        // and the position captured above.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FileItemBinder.onItemClicked(FileItemBinder.this, item, position, view);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching to the parent, because the RecyclerView adds the row itself.
        View inflate = inflater.inflate(R.layout.lbesec_item_fm_other_file, parent, false);
        return new ViewHolder(inflate);
    }
}
