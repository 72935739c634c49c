/*
 * Row holder that keeps a row's data-binding object next to the inflated view, so a binder can
 * reach the bound views without looking them up.
 */
package com.torsavio.library.common.widget;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.Metadata;

@Metadata
public final class BindingViewHolder<E extends ViewDataBinding> extends RecyclerView.ViewHolder {
   private E e;

   public BindingViewHolder(View itemView, E e) {
      super(itemView);
      Intrinsics.checkNotNullParameter(itemView, "itemView");
      Intrinsics.checkNotNullParameter(e, "e");
      this.e = e;
   }

   public final E getE() {
      return this.e;
   }

   /**
    * Replaces only the binding; itemView stays the view given to the constructor.
    */
   public final void setE(E e) {
      Intrinsics.checkNotNullParameter(e, "<set-?>");
      this.e = e;
   }
}
