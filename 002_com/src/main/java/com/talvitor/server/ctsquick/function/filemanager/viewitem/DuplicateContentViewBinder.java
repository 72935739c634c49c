/*
 * Binds one file of a duplicate set into a RecyclerView row for the multitype adapter.
 * onCreateViewHolder inflates the row and the ViewHolder keeps its data binding; onBindViewHolder
 * then fills the icon, checkbox image, path and modification time. Image and video files get a
 * Glide thumbnail loaded from their path, and other files get a fixed drawable. The row at adapter
 * position 1 also shows a keep suggestion, and row taps go to the listener given at construction.
 */
package com.talvitor.server.ctsquick.function.filemanager.viewitem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemDuplicateContentBinding;

import datetime.DateFormatter;

import model.ImageVideoItem;

import java.io.File;

import com.drakeet.multitype.ItemViewBinder;

import listener.ItemClickListener;

public final class DuplicateContentViewBinder extends ItemViewBinder<ImageVideoItem, DuplicateContentViewBinder.ViewHolder> {

    /**
     * Receives row taps through onItemClick. It is dereferenced on every tap, so it must be
     * non-null once rows can be clicked.
     */
    public final ItemClickListener<ImageVideoItem> onclickListener;

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final LbesecItemDuplicateContentBinding itemBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            // Attaches the generated binding to the already inflated row, so every later bind
            // reuses these view references instead of looking views up again.
            this.itemBinding = (LbesecItemDuplicateContentBinding) DataBindingUtil.bind(itemView);
        }

        public final LbesecItemDuplicateContentBinding getItemBinding() {
            return this.itemBinding;
        }
    }

    public DuplicateContentViewBinder(ItemClickListener<ImageVideoItem> onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Forwards a row tap to the listener with the item and the position captured when the row was
     * bound. The clicked view is not used.
     */
    public static final void onItemClicked(DuplicateContentViewBinder this$0, ImageVideoItem item, int position, View view) {
        this$0.onclickListener.onItemClick(item, position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final ImageVideoItem item) {
        LbesecItemDuplicateContentBinding itemBinding = holder.getItemBinding();
        // Only video and image files take the Glide branch. Audio gets one drawable, while
        // documents and every other file share a second one.
        if (!item.getFile().isVideo() && !item.getFile().isImage()) {
            if (item.getFile().isAudio()) {
                itemBinding.ivIcon.setImageResource(2131231321);
            } else if (item.getFile().isDoc()) {
                itemBinding.ivIcon.setImageResource(2131231320);
            } else {
                itemBinding.ivIcon.setImageResource(2131231320);
            }
        } else {
            Context context = holder.itemView.getContext();
            File file = new File(item.getFile().getPath());
            Glide.with(context).load(file).into(itemBinding.ivIcon);
        }
        if (item.isSelected()) {
            itemBinding.ivCheckBox.setImageResource(2131231161);
        } else {
            itemBinding.ivCheckBox.setImageResource(2131231162);
        }
        itemBinding.tvContent.setText(item.getFile().getPath());
        // Refresh implausibly old modification times from the file system
        if (item.getFile().getModified() <= 315504000000L) {
            // The refreshed time is stored back on the item's file model, so later binds show it
            // directly. File.lastModified returns 0 for a missing or unreadable file, and that
            // value still passes the check on the next bind.
            try {
                item.getFile().setModified(new File(item.getFile().getPath()).lastModified());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Formats the time only after the refresh above, behind a fixed Chinese label for last
        // modified time.
        itemBinding.tvLastTime.setText("上次修改时间:" + DateFormatter.format(item.getFile().getModified()));
        // This is the holder's adapter position at bind time. The click listener below captures it
        // and keeps passing it until the row is bound again.
        final int position = getPosition(holder);
        // Only position 1 shows the prompt; visibility 0 is View.VISIBLE and 8 is View.GONE. For
        // example, with rows at 0, 1 and 2, only row 1 shows it. Rows 0 and 2 hide it, which also
        // resets a recycled view that showed it before.
        if (position == 1) {
            itemBinding.tvPrompt.setVisibility(0);
            // A selected item in that row gets red text suggesting it be kept. An unselected one
            // gets a recommend-keep text in a fixed ARGB colour.
            if (item.isSelected()) {
                itemBinding.tvPrompt.setText("建议您保留此文件");
                itemBinding.tvPrompt.setTextColor(Color.RED);
            } else {
                itemBinding.tvPrompt.setText("推荐保留");
                itemBinding.tvPrompt.setTextColor(Color.parseColor("#FF08C3B6"));
            }
        } else {
            itemBinding.tvPrompt.setVisibility(8);
        }
        // The listener is replaced on each bind, so a recycled view reports the item it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DuplicateContentViewBinder.onItemClicked(DuplicateContentViewBinder.this, item, position, view);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        View inflate = inflater.inflate(R.layout.lbesec_item_duplicate_content, parent, false);
        return new ViewHolder(inflate);
    }
}
