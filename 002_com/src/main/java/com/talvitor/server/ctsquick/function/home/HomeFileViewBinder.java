/*
 * Binds each HomeFileItem into a list row for a MultiType adapter. onCreateViewHolder inflates a
 * data-binding layout and wraps its root in ViewHolder, which keeps the binding. onBindViewHolder
 * rounds the image corners, fills the image according to the item type, and shows either a
 * "+count" label or a video mark. It also sets a row click that forwards to the listener given at
 * construction. Each view is reached through the holder's binding and is skipped when the binding
 * or that view is null.
 */
package com.talvitor.server.ctsquick.function.home;

import com.drakeet.multitype.ItemViewBinder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.core.widget.TTRoundRectImageView;
import com.talvitor.server.ctsquick.databinding.LbesecFileVideoItemBinding;
import com.lbe.matrix.ActivityUtils;

import model.HomeFileItem;

public final class HomeFileViewBinder extends ItemViewBinder<HomeFileItem, HomeFileViewBinder.ViewHolder> {
    /**
     * Listener called when any row is clicked; it is null when the binder is built with the no-arg
     * constructor.
     */
    public final View.OnClickListener clickListener;

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final LbesecFileVideoItemBinding itemBinding;

        public ViewHolder(View view) {
            super(view);
            // The binding may be null, which is why every use in onBindViewHolder checks it before
            // touching a view.
            this.itemBinding = (LbesecFileVideoItemBinding) DataBindingUtil.bind(view);
        }

        public final LbesecFileVideoItemBinding getItemBinding() {
            return this.itemBinding;
        }
    }

    public HomeFileViewBinder(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    /**
     * Reads the listener when the click happens rather than capturing it, and does nothing when it
     * is null. The clicked view is passed through unchanged, so the listener receives the row's
     * itemView.
     */
    public static final void dispatchClick$lambda$0(HomeFileViewBinder homeFileViewBinder, View view) {
        View.OnClickListener onClickListener = homeFileViewBinder.getClickListener();
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    public final View.OnClickListener getClickListener() {
        return this.clickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, HomeFileItem item) {
        // One radius, from ActivityUtils.dpToPx with 8, is used for both the X and Y rounding
        // below so the corners are even.
        int radius = ActivityUtils.dpToPx(viewHolder.itemView.getContext(), 8);
        TTRoundRectImageView roundImage;
        LbesecFileVideoItemBinding itemBinding = viewHolder.getItemBinding();
        if (!(itemBinding == null || (roundImage = itemBinding.ivImg) == null)) {
            roundImage.setXRound(radius);
        }
        LbesecFileVideoItemBinding itemBinding2 = viewHolder.getItemBinding();
        if (!(itemBinding2 == null || (roundImage = itemBinding2.ivImg) == null)) {
            roundImage.setYRound(radius);
        }
        LbesecFileVideoItemBinding itemBinding3 = viewHolder.getItemBinding();
        if (!(itemBinding3 == null || (roundImage = itemBinding3.ivImg) == null)) {
            // Types 2 and 1 get a loaded thumbnail, the others a fixed icon
            if (item.getType() == 2) {
                // Glide loads from the item's path into the same rounded view; types 2 and 1 run
                // identical calls.
                Glide.with(roundImage.getContext()).load(item.getPath()).into(roundImage);
            } else if (item.getType() == 1) {
                Glide.with(roundImage.getContext()).load(item.getPath()).into(roundImage);
            } else if (item.getType() == 8) {
                roundImage.setImageResource(2131231321);
            } else if (item.getType() == 1000) {
                roundImage.setImageResource(2131231319);
            } else {
                roundImage.setImageResource(2131231320);
            }
        }
        TextView numberView;
        ImageView videoView;
        // A positive count shows the label and always hides the video mark; for example, a count
        // of 5 shows "+5". With a count of 0 or below the label is hidden, and the video mark
        // shows only when the type is 2.
        if (item.getCount() > 0) {
            LbesecFileVideoItemBinding itemBinding4 = viewHolder.getItemBinding();
            if (!(itemBinding4 == null || (numberView = itemBinding4.tvNumber) == null)) {
                // The values 0 and 8 passed to setVisibility are View.VISIBLE and View.GONE.
                numberView.setVisibility(0);
            }
            LbesecFileVideoItemBinding itemBinding5 = viewHolder.getItemBinding();
            if (!(itemBinding5 == null || (numberView = itemBinding5.tvNumber) == null)) {
                numberView.setText("+" + item.getCount());
            }
            LbesecFileVideoItemBinding itemBinding6 = viewHolder.getItemBinding();
            if (!(itemBinding6 == null || (videoView = itemBinding6.ivVideo) == null)) {
                videoView.setVisibility(8);
            }
        } else {
            LbesecFileVideoItemBinding itemBinding7 = viewHolder.getItemBinding();
            if (!(itemBinding7 == null || (numberView = itemBinding7.tvNumber) == null)) {
                numberView.setVisibility(8);
            }
            LbesecFileVideoItemBinding itemBinding8 = viewHolder.getItemBinding();
            if (itemBinding8 != null && (videoView = itemBinding8.ivVideo) != null) {
                videoView.setVisibility(item.getType() == 2 ? 0 : 8);
            }
        }
        // A new listener is set on every bind, so a recycled row never keeps one from an earlier
        // item. It depends only on this binder, not on the item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                HomeFileViewBinder.dispatchClick$lambda$0(HomeFileViewBinder.this, view);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself. The
        // binding's root is what the ViewHolder wraps.
        LbesecFileVideoItemBinding lbesecFileVideoItemBinding = (LbesecFileVideoItemBinding) DataBindingUtil.inflate(layoutInflater, 2131493049, viewGroup, false);
        return new ViewHolder(lbesecFileVideoItemBinding.getRoot());
    }

    public HomeFileViewBinder() {
        this(null);
    }
}
