/*
 * Turns each AppInfo into one grid cell that shows the app's icon, its name and a chosen or
 * unchosen marker, and passes taps on the cell to the ItemClickListener given at construction. A
 * MultiTypeAdapter calls onCreateViewHolder once for each new cell; that method inflates the item
 * layout, and ViewHolder looks up its four views a single time. onBindViewHolder then refills
 * those cached views for whichever item the cell shows now.
 */
package com.talvitor.server.ctsquick.function.locker;

import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.talvitor.server.ctsquick.R;

import com.drakeet.multitype.ItemViewBinder;

import kotlin.Metadata;

import l7.AppInfo;

import t2.ItemClickListener;

public final class FirstAppBinder extends ItemViewBinder<AppInfo, FirstAppBinder.ViewHolder> {
    /**
     * Receives the tapped AppInfo; the constructor rejects null, so every bound cell has a
     * listener to call.
     */
    public ItemClickListener listener;

    public FirstAppBinder(ItemClickListener itemClickListener) {
        super();
        Intrinsics.checkNotNullParameter(itemClickListener, "listener");
        this.listener = itemClickListener;
    }

    /**
     * Click handler body for each bound cell. It captures the item from the bind that installed
     * it, so a recycled cell reports its current item, not an earlier one.
     */
    public static final void onBindViewHolder$lambda_0(FirstAppBinder firstAppBinder, AppInfo appInfo, View view) {
        Intrinsics.checkNotNullParameter(firstAppBinder, "this$0");
        Intrinsics.checkNotNullParameter(appInfo, "$item");
        firstAppBinder.getListener().onClick(appInfo);
    }

    public final ItemClickListener getListener() {
        return this.listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the cell to the parent itself; the
        // parent is passed only so the root's layout params are resolved against it.
        View inflate = layoutInflater.inflate(2131493082, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, AppInfo appInfo) {
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        Intrinsics.checkNotNullParameter(appInfo, "item");
        viewHolder.getIcon().setImageDrawable(appInfo.getIcon());
        viewHolder.getName().setText(appInfo.getName());
        // Setting a fresh listener on every bind replaces the one left from the cell's previous
        // item.
        viewHolder.getCl().setOnClickListener(view -> onBindViewHolder$lambda_0(this, appInfo, view));
        // Both branches set an image because cells are reused: without the unchosen case, a
        // previous item's chosen marker would stay visible.
        if (appInfo.isChosen()) {
            viewHolder.getChoose().setImageResource(2131623943);
        } else {
            viewHolder.getChoose().setImageResource(2131623944);
        }
    }

    @Metadata
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView choose;
        private ConstraintLayout cl;
        private ImageView icon;
        private TextView name;

        public ViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "itemView");
            View findViewById = view.findViewById(R.id.item_first_iv_icon);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.item_first_iv_icon)");
            this.icon = (ImageView) findViewById;
            View findViewById2 = view.findViewById(R.id.item_first_tv_name);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.item_first_tv_name)");
            this.name = (TextView) findViewById2;
            View findViewById3 = view.findViewById(R.id.item_first_cl_container);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.\u2026.item_first_cl_container)");
            this.cl = (ConstraintLayout) findViewById3;
            View findViewById4 = view.findViewById(R.id.item_first_iv_choose);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.item_first_iv_choose)");
            this.choose = (ImageView) findViewById4;
        }

        public final ImageView getChoose() {
            return this.choose;
        }

        public final ConstraintLayout getCl() {
            return this.cl;
        }

        public final ImageView getIcon() {
            return this.icon;
        }

        public final TextView getName() {
            return this.name;
        }

        public final void setChoose(ImageView imageView) {
            Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.choose = imageView;
        }

        public final void setCl(ConstraintLayout constraintLayout) {
            Intrinsics.checkNotNullParameter(constraintLayout, "<set-?>");
            this.cl = constraintLayout;
        }

        public final void setIcon(ImageView imageView) {
            Intrinsics.checkNotNullParameter(imageView, "<set-?>");
            this.icon = imageView;
        }

        public final void setName(TextView textView) {
            Intrinsics.checkNotNullParameter(textView, "<set-?>");
            this.name = textView;
        }
    }
}
