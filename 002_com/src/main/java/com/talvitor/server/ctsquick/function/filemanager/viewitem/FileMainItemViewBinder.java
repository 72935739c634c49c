/*
 * Renders one summary card per media category in a multi-type list, and sends a tap on the card to
 * the screen for that category. onCreateViewHolder inflates the card layout, and the ViewHolder
 * binds it once through data binding. onBindViewHolder reads the FileMainItem's type, size and its
 * first and second type and path to fill in the title, icon, formatted size and up to two preview
 * slots. The click handler on cl3 calls openMediaType, which reads the same type string to choose
 * between FileManagerActivity and FileManagerDuplicateFileActivity.
 */
package com.talvitor.server.ctsquick.function.filemanager.viewitem;

import kotlin.jvm.internal.Intrinsics;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecItemFmCleanLayoutBinding;
import com.talvitor.server.ctsquick.function.filemanager.FileManagerActivity;
import com.talvitor.server.ctsquick.function.filemanager.FileManagerDuplicateFileActivity;

import java.io.File;

import com.drakeet.multitype.ItemViewBinder;

import kotlin.Metadata;

import fileitem.FileMainItem;

import app.toast.SizeFormatter;

public final class FileMainItemViewBinder extends ItemViewBinder<FileMainItem, FileMainItemViewBinder.ViewHolder> {

    @Override
    public void onBindViewHolder(ViewHolder holder, FileMainItem item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        LbesecItemFmCleanLayoutBinding itemVideoBinding = holder.getItemVideoBinding();
        Intrinsics.checkNotNull(itemVideoBinding);

        // The type string picks both the title and the icon. A type other than these six sets
        // neither, so a recycled card keeps the title and icon it showed before.
        if(Intrinsics.areEqual(item.getType(),"media_type_image")){
            itemVideoBinding.tvTitle.setText(R.string.lbesec_image_item_title);
            itemVideoBinding.ivIcon.setImageResource(R.drawable.lbesec_tb_image_bg);
        }else if(Intrinsics.areEqual(item.getType(),"media_type_video")){
            itemVideoBinding.tvTitle.setText(R.string.lbesec_media_type_video);
            itemVideoBinding.ivIcon.setImageResource(R.drawable.lbesec_tb_video_bg);
        }else  if(Intrinsics.areEqual(item.getType(),"media_type_audio") ){
            itemVideoBinding.tvTitle.setText(R.string.lbesec_media_type_audio);
            itemVideoBinding.ivIcon.setImageResource(R.drawable.lbesec_tb_audio_bg);
        }else  if(Intrinsics.areEqual(item.getType(),"media_type_doc") ){
            itemVideoBinding.tvTitle.setText(R.string.lbesec_media_type_doc);
            itemVideoBinding.ivIcon.setImageResource(R.drawable.lbesec_tb_doc_bg);
        }else if(Intrinsics.areEqual(item.getType(),"media_type_bigfile") ){
            itemVideoBinding.tvTitle.setText(R.string.lbesec_media_type_bigfile);
            itemVideoBinding.ivIcon.setImageResource(R.drawable.lbesec_tb_bigfile_bg);
        }else if(Intrinsics.areEqual(item.getType(),"media_type_duplicate_file") ){
            itemVideoBinding.tvTitle.setText(R.string.lbesec_media_type_duplicate_file);
            itemVideoBinding.ivIcon.setImageResource(R.drawable.lbesec_tb_duplicatefile_bg);
        }
        // The size is always rewritten from the item, whatever its type, with the false flag
        // passed to SizeFormatter as given.
        itemVideoBinding.tvSize.setText(SizeFormatter.formatSize(item.getSize(), false));

        // Only a first type of exactly 2 shows the ivVideo1 overlay. Every other value, -1
        // included, sets it to GONE, so a recycled card never keeps an old overlay. This check
        // runs apart from the slot check below, so the overlay state is set even when cl1 ends up
        // hidden.
        if (item.getFirstType() == 2) {
            itemVideoBinding.ivVideo1.setVisibility(View.VISIBLE);
        } else {
            itemVideoBinding.ivVideo1.setVisibility(View.GONE);
        }
        if (item.getSecondType() == 2) {
            itemVideoBinding.ivVideo2.setVisibility(View.VISIBLE);
        } else {
            itemVideoBinding.ivVideo2.setVisibility(View.GONE);
        }

        // A type of -1 or an empty path hides the first slot with INVISIBLE, like the second
        // slot below.
        if (item.getFirstType() != -1 && !TextUtils.isEmpty(item.getFirstPath())) {
            itemVideoBinding.cl1.setVisibility(View.VISIBLE);

            // Types 1 and 2 get a thumbnail of the file, the others a fixed placeholder
            if (item.getFirstType() == 2 || item.getFirstType() == 1) {
                // Glide loads the thumbnail from a File built on the raw path and is tied to the
                // card's context. Nothing checks here that the file exists.
                Glide.with(holder.itemView.getContext()).load(new File(item.getFirstPath()))
                        .into(itemVideoBinding.ivImg1);
            } else if (item.getFirstType() == 8) {
                itemVideoBinding.ivImg1.setImageResource(R.drawable.lbesec_doc1_img);
            } else if (item.getFirstType() == 16) {
                itemVideoBinding.ivImg1.setImageResource(R.drawable.lbesec_big_file_img);
            } else {
                itemVideoBinding.ivImg1.setImageResource(R.drawable.lbesec_big_file_img);
            }

        } else {
            itemVideoBinding.cl1.setVisibility(View.INVISIBLE);
        }

        // The second slot follows the same rules as the first, reading getSecondType and
        // getSecondPath and writing to cl2 and ivImg2.
        if (item.getSecondType() != -1 && !TextUtils.isEmpty(item.getSecondPath())) {
            itemVideoBinding.cl2.setVisibility(View.VISIBLE);

            if (item.getSecondType() == 2 || item.getSecondType() == 1) {
                Glide.with(holder.itemView.getContext()).load(new File(item.getSecondPath()))
                        .into(itemVideoBinding.ivImg2);
            } else if (item.getSecondType() == 8) {
                itemVideoBinding.ivImg2.setImageResource(R.drawable.lbesec_doc1_img);
            } else if (item.getSecondType() == 16) {
                itemVideoBinding.ivImg2.setImageResource(R.drawable.lbesec_big_file_img);
            } else {
                itemVideoBinding.ivImg2.setImageResource(R.drawable.lbesec_big_file_img);
            }
        } else {
            itemVideoBinding.cl2.setVisibility(View.INVISIBLE);
        }

        // The listener is set again on each bind, so a recycled card opens the category of the
        // item it now shows and not the one it showed before.
        itemVideoBinding.cl3.setOnClickListener(v->{
            openMediaType(item,holder,v);
        });
    }

    /**
     * A static helper that takes the item and the holder explicitly and launches from the holder's
     * item-view context.
     */
    public static final void openMediaType(FileMainItem item,final ViewHolder holder, View v) {
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(holder, "$holder");

        // A switch on a String throws NullPointerException when getType() returns null. A type
        // that matches no case starts nothing.
        switch (item.getType()){

            case "media_type_image":
                // The five plain categories all go to FileManagerActivity with the same -1 and
                // "feature" arguments. Only the type string differs.
                FileManagerActivity.Companion.start(holder.itemView.getContext(), "media_type_image",-1, "feature");
                break;
            case "media_type_video":
                FileManagerActivity.Companion.start(holder.itemView.getContext(), "media_type_video",-1, "feature");
                break;
            case "media_type_audio":
                FileManagerActivity.Companion.start(holder.itemView.getContext(), "media_type_audio",-1, "feature");
                break;
            case "media_type_doc" :
                FileManagerActivity.Companion.start(holder.itemView.getContext(), "media_type_doc",-1, "feature");
                break;
            case "media_type_bigfile":
                FileManagerActivity.Companion.start(holder.itemView.getContext(), "media_type_bigfile",-1, "feature");
                break;
            case "media_type_duplicate_file":
                // Duplicate files use their own activity, and it takes no type or -1 argument.
                FileManagerDuplicateFileActivity.Companion.start(holder.itemView.getContext(), "feature");
                break;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Intrinsics.checkNotNullParameter(parent, "parent");
        // The view is inflated with attachToRoot false because RecyclerView adds the item view to
        // the parent itself.
        View view = inflater.inflate(R.layout.lbesec_item_fm_clean_layout, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(\n      …      false\n            )");
        return new ViewHolder(view);
    }

    @Metadata
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private final LbesecItemFmCleanLayoutBinding itemVideoBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // The binding is created once per holder, and every later bind reuses it.
            // getItemVideoBinding can return null if bind finds no binding for the view, and
            // onBindViewHolder then fails at its checkNotNull.
            itemVideoBinding = DataBindingUtil.bind(itemView);
        }

        public final LbesecItemFmCleanLayoutBinding getItemVideoBinding() {
            return itemVideoBinding;
        }
    }
}
