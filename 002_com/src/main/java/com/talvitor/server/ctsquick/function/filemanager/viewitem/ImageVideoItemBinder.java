package com.talvitor.server.ctsquick.function.filemanager.viewitem;

import aa.l_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmImageVideoBinding;

import logging.Log;

import mediaitem.ImageVideoItem;

import java.io.File;

import k3.b_2;

import kotlin.Metadata;

import itemclick.ItemClickListener;

import com.bumptech.glide.Glide;

/**
 * Binds one grid cell for an image or video: the file name, a cover from the file path, the
 * selection state and two click handlers.
 */
public final class ImageVideoItemBinder extends b_2<ImageVideoItem, ImageVideoItemBinder.ViewHolder> {
    public ItemClickListener<ImageVideoItem> itemClickListener;
    public String mediaType;

    /**
     * mediaType only decides the ivVideo badge; itemClickListener receives both checkbox and item
     * clicks.
     */
    public ImageVideoItemBinder(ItemClickListener<ImageVideoItem> itemClickListener,String mediaType) {
        l_2.f(itemClickListener, "itemClickListener");

        this.itemClickListener = itemClickListener;
        this.mediaType = mediaType;
    }

    /**
     * This does not change isSelected. The checkbox image and ivShape change only when c runs
     * again for this item.
     */
    public static final void onCheckBoxClick(ImageVideoItemBinder binder, ImageVideoItem item,View v) {

        l_2.f(binder, "this$0");

        l_2.f(item, "$item");

        ItemClickListener<ImageVideoItem> itemClickListener = binder.getItemClickListener();
        if(null != itemClickListener){
            itemClickListener.onItemChecked(item);
        }
    }


    public static final void onItemClick(ImageVideoItemBinder binder, ImageVideoItem item, int position,View v) {
        l_2.f(binder, "this$0");
        l_2.f(item, "$item");
        ItemClickListener<ImageVideoItem> itemClickListener = binder.getItemClickListener();
        if(null != itemClickListener){
            itemClickListener.onItemClick(item, position);
        }
        Log.debug("onClick:" + item + " " + position);
    }

    public final ItemClickListener<ImageVideoItem> getItemClickListener() {
        return itemClickListener;
    }

    @Override
    public void c(ViewHolder holder, ImageVideoItem item) {
        l_2.f(holder, "holder");
        l_2.f(item, "item");
        LbesecItemFmImageVideoBinding itemVideoBinding = holder.getItemVideoBinding();
        l_2.d(itemVideoBinding);
        itemVideoBinding.tvTitle.setText(item.getMediaFile().getName());
        File file = new File(item.getMediaFile().getPath());
        // The position is read once per bind and captured by the item click lambda.
        int position = b(holder);
        Glide.t(holder.itemView.getContext()).l(file).s0(itemVideoBinding.ivCover);

        // Selection drives both the checkbox image and the ivShape overlay, so the two always
        // change together.
        if (item.isSelected()) {
            itemVideoBinding.ivCheckBox.setImageResource(2131623943);
            itemVideoBinding.ivShape.setVisibility(View.VISIBLE);
        } else {
            itemVideoBinding.ivCheckBox.setImageResource(2131623944);
            itemVideoBinding.ivShape.setVisibility(View.GONE);
        }

        // Only the video and image types touch ivVideo. Any other mediaType leaves its visibility
        // as it was.
        if(l_2.b(mediaType,"media_type_video")){
            itemVideoBinding.ivVideo.setVisibility(View.VISIBLE);
        }else if(l_2.b(mediaType,"media_type_image")){
            itemVideoBinding.ivVideo.setVisibility(View.GONE);
        }


        itemVideoBinding.ivCheckBox.setOnClickListener((v)->onCheckBoxClick(this, item, v));
        holder.itemView.setOnClickListener((v)->onItemClick(this, item, position, v));
    }

    @Override
    public ViewHolder k(LayoutInflater inflater, ViewGroup parent) {
        l_2.f(inflater, "inflater");
        l_2.f(parent, "parent");
        View view = inflater.inflate(R.layout.lbesec_item_fm_image_video, parent, false);
        l_2.e(view, "inflater.inflate(R.layou…age_video, parent, false)");
        return new ViewHolder(view);
    }

    @Metadata
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final LbesecItemFmImageVideoBinding itemVideoBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            l_2.f(itemView, "itemView");
            itemVideoBinding = DataBindingUtil.bind(itemView);
        }

        public final LbesecItemFmImageVideoBinding getItemVideoBinding() {
            return itemVideoBinding;
        }
    }
}
