/*
 * Binds the header row of a duplicate group: a cover chosen by group type, a toggle text, the
 * group size, a file-count string and the title. The toggle reads as auto-select while the group
 * is unselected and as cancel-selection while it is selected. Tapping the toggle sends onItemClick
 * with the group and the bind-time position, when a listener is set. Only the toggle text takes
 * taps, not the rest of the row.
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
import com.talvitor.server.ctsquick.databinding.LbesecItemDuplicateTopLayoutBinding;

import model.DuplicateGroup;
import model.ImageVideoItem;

import java.io.File;
import java.util.ArrayList;

import com.drakeet.multitype.ItemViewBinder;

import listener.ItemClickListener;

import app.toast.SizeFormatter;

public final class DuplicateTopViewBinder extends ItemViewBinder<DuplicateGroup, DuplicateTopViewBinder.ViewHolder> {

    /**
     * This listener is optional; when it is null, toggle taps do nothing.
     */
    public final ItemClickListener<DuplicateGroup> onclickListener;

    public static final class ViewHolder extends RecyclerView.ViewHolder {

        private final LbesecItemDuplicateTopLayoutBinding itemBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemBinding = (LbesecItemDuplicateTopLayoutBinding) DataBindingUtil.bind(itemView);
        }

        public final LbesecItemDuplicateTopLayoutBinding getItemBinding() {
            return this.itemBinding;
        }
    }

    public DuplicateTopViewBinder(ItemClickListener<DuplicateGroup> onclickListener) {
        this.onclickListener = onclickListener;
    }

    /**
     * Reads the field once into a local and forwards the tap with no repeated-tap filtering. The
     * view argument is not used.
     */
    public static final void onChooseClicked(DuplicateTopViewBinder this$0, DuplicateGroup item, int position, View view) {
        ItemClickListener<DuplicateGroup> itemClickListener = this$0.onclickListener;
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item, position);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final DuplicateGroup item) {
        LbesecItemDuplicateTopLayoutBinding itemBinding = holder.getItemBinding();
        final int position = getPosition(holder);
        // Uses the same mapping as the group row: types 1 and 2 load the path through Glide, type
        // 8 gets one drawable, and type 16 and all others get a second one.
        if (item.getType() == 2 || item.getType() == 1) {
            Context context = holder.itemView.getContext();
            File file = new File(item.getPath());
            Glide.with(context).load(file).into(itemBinding.ivCover);
        } else if (item.getType() == 8) {
            itemBinding.ivCover.setImageResource(2131231321);
        } else if (item.getType() == 16) {
            itemBinding.ivCover.setImageResource(2131231320);
        } else {
            itemBinding.ivCover.setImageResource(2131231320);
        }
        // The list is read here only for its size in the count text below.
        ArrayList<ImageVideoItem> items = item.getItems();
        // The label follows the group's selection, so after a tap changes the selection, the row
        // must be bound again for the text to flip.
        if (!item.isSelected()) {
            itemBinding.tvChoose.setText("自动选择");
        } else {
            itemBinding.tvChoose.setText("取消选择");
        }
        itemBinding.tvSize.setText(SizeFormatter.formatSize(item.getSize(), false));
        // Fills the same count string resource as the group row with the number of items, for
        // example 4 for four files.
        itemBinding.tvFileCounts.setText(holder.itemView.getContext().getString(2131820842, Integer.valueOf(items.size())));
        itemBinding.tvTitle.setText(item.getTitle());
        // Set on every bind, so a recycled header reports the group it now shows.
        holder.getItemBinding().tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DuplicateTopViewBinder.onChooseClicked(DuplicateTopViewBinder.this, item, position, view);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching to the parent; the RecyclerView attaches the row.
        View inflate = inflater.inflate(R.layout.lbesec_item_duplicate_top_layout, parent, false);
        return new ViewHolder(inflate);
    }
}
