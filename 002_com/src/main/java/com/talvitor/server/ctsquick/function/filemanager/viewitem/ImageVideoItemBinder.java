/*
 * Binds each image or video file to a tile that shows its cover, its file name and whether it is
 * selected. Taps on the checkbox and on the whole tile go to the ItemClickListener given at
 * construction. mediaType, also fixed at construction, decides whether the video marker appears.
 * onBindViewHolder attaches lambdas that call the static onCheckBoxClick and onItemClick with this
 * binder, so the listener is read through getItemClickListener only when a tap happens.
 */
package com.talvitor.server.ctsquick.function.filemanager.viewitem;

import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmImageVideoBinding;

import logging.Log;

import model.ImageVideoItem;

import java.io.File;

import com.drakeet.multitype.ItemViewBinder;

import kotlin.Metadata;

import listener.ItemClickListener;

import com.bumptech.glide.Glide;

public final class ImageVideoItemBinder extends ItemViewBinder<ImageVideoItem, ImageVideoItemBinder.ViewHolder> {
    /**
     * The field is public and not final, so a listener assigned later, null included, is what the
     * next tap sees. The constructor's null check covers only the first value.
     */
    public ItemClickListener<ImageVideoItem> itemClickListener;
    /**
     * The constructor does not check this value. Only "media_type_video" and "media_type_image"
     * change the video marker.
     */
    public String mediaType;

    public ImageVideoItemBinder(ItemClickListener<ImageVideoItem> itemClickListener,String mediaType) {
        Intrinsics.checkNotNullParameter(itemClickListener, "itemClickListener");

        this.itemClickListener = itemClickListener;
        this.mediaType = mediaType;
    }

    public static final void onCheckBoxClick(ImageVideoItemBinder binder, ImageVideoItem item,View v) {

        Intrinsics.checkNotNullParameter(binder, "this$0");

        Intrinsics.checkNotNullParameter(item, "$item");

        ItemClickListener<ImageVideoItem> itemClickListener = binder.getItemClickListener();
        // A null listener makes the tap do nothing, without any error.
        if(null != itemClickListener){
            itemClickListener.onCheckBoxClick(item);
        }
    }


    public static final void onItemClick(ImageVideoItemBinder binder, ImageVideoItem item, int position,View v) {
        Intrinsics.checkNotNullParameter(binder, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        ItemClickListener<ImageVideoItem> itemClickListener = binder.getItemClickListener();
        if(null != itemClickListener){
            itemClickListener.onItemClick(item, position);
        }
        // The log line is written after the callback and includes the item's toString and the
        // position captured at bind time.
        Log.debug("onClick:" + item + " " + position);
    }

    public final ItemClickListener<ImageVideoItem> getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, ImageVideoItem item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        LbesecItemFmImageVideoBinding itemVideoBinding = holder.getItemVideoBinding();
        Intrinsics.checkNotNull(itemVideoBinding);
        itemVideoBinding.tvTitle.setText(item.getFile().getName());
        // The path is wrapped in a new File for Glide, while the title comes from the original
        // file's name.
        File file = new File(item.getFile().getPath());
        // The position is read once here and captured by the tile's click lambda, so the click
        // reports the position as of this bind.
        int position = getPosition(holder);
        Glide.with(holder.itemView.getContext()).load(file).into(itemVideoBinding.ivCover);

        // Both branches set the checkbox image and the ivShape visibility, so a recycled tile
        // never shows the selection state of an earlier item.
        if (item.isSelected()) {
            itemVideoBinding.ivCheckBox.setImageResource(2131623943);
            itemVideoBinding.ivShape.setVisibility(View.VISIBLE);
        } else {
            itemVideoBinding.ivCheckBox.setImageResource(2131623944);
            itemVideoBinding.ivShape.setVisibility(View.GONE);
        }

        // Any other mediaType value, null included, leaves ivVideo at whatever visibility the
        // recycled view had.
        if(Intrinsics.areEqual(mediaType,"media_type_video")){
            itemVideoBinding.ivVideo.setVisibility(View.VISIBLE);
        }else if(Intrinsics.areEqual(mediaType,"media_type_image")){
            itemVideoBinding.ivVideo.setVisibility(View.GONE);
        }


        // Both listeners are replaced on each bind, so they always refer to the item now in this
        // holder.
        itemVideoBinding.ivCheckBox.setOnClickListener((v)->onCheckBoxClick(this, item, v));
        holder.itemView.setOnClickListener((v)->onItemClick(this, item, position, v));
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = inflater.inflate(R.layout.lbesec_item_fm_image_video, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layou…age_video, parent, false)");
        return new ViewHolder(view);
    }

    @Metadata
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final LbesecItemFmImageVideoBinding itemVideoBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // The binding is made once per holder. A null result here only shows up at the
            // checkNotNull in onBindViewHolder.
            itemVideoBinding = DataBindingUtil.bind(itemView);
        }

        public final LbesecItemFmImageVideoBinding getItemVideoBinding() {
            return itemVideoBinding;
        }
    }
}
