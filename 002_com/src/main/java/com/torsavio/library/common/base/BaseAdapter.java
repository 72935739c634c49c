/*
 * Generic RecyclerView adapter base that inflates one data-binding layout per row and binds items
 * from a single nullable list. Subclasses supply the layout through getBindingLayout and fill each
 * row in the two-argument onBindViewHolder. The framework's position-based onBindViewHolder looks
 * up the item, delegates to the subclass, then wires the optional item click listener. addData,
 * reloadData and remove change or swap the list and refresh every row; setDataList swaps it
 * without a refresh.
 */
package com.torsavio.library.common.base;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.library.common.widget.BindingViewHolder;

import java.util.List;

import kotlin.Metadata;

import x6.ItemClickListener;

@Metadata
public abstract class BaseAdapter<T, E extends ViewDataBinding> extends RecyclerView.Adapter<BindingViewHolder<E>> {
   /**
    * Null until reloadData or setDataList supplies a list. addData and remove change this same
    * list object in place, so it must support add and remove.
    */
   private List<T> dataList;
   private ItemClickListener<T> itemClickListener;
   /**
    * Used only to get a LayoutInflater in onCreateViewHolder.
    */
   private Context mContext;

   public BaseAdapter(Context mContext) {
      super();
      Intrinsics.checkNotNullParameter(mContext, "mContext");
      this.mContext = mContext;
   }

   /**
    * Does nothing while no list is set. Otherwise it appends the item and rebinds every row rather
    * than announcing a single insertion.
    */
   public final void addData(T data) {
      if (this.dataList != null) {
         List<T> list = this.dataList;
         Intrinsics.checkNotNull(list);
         list.add(data);
         this.notifyDataSetChanged();
      }

   }

   /**
    * Replaces the list reference and refreshes all rows; a null list gives zero rows.
    */
   public final void reloadData(List<T> dataList) {
      this.dataList = dataList;
      this.notifyDataSetChanged();
   }

   /**
    * Removes the first element equal to data, following List.remove(Object). It refreshes even
    * when nothing matched.
    */
   public final void remove(T data) {
      if (this.dataList != null) {
         List<T> list = this.dataList;
         Intrinsics.checkNotNull(list);
         list.remove(data);
         this.notifyDataSetChanged();
      }

   }

   public abstract int getBindingLayout();

   public final List<T> getDataList() {
      return this.dataList;
   }

   public final List<T> getDataList1() {
      return this.dataList;
   }

   /**
    * Unlike reloadData, this does not notify, so the view keeps the old rows until something calls
    * notifyDataSetChanged.
    */
   public final void setDataList(List<T> dataList) {
      this.dataList = dataList;
   }

   public final ItemClickListener<T> getItemClickListener() {
      return this.itemClickListener;
   }

   /**
    * Writes the same field as setItemClickListener. Set it before rows are bound, because
    * onBindViewHolder attaches a click handler only when a listener is present at bind time.
    */
   public final void setOnItemClickListener(ItemClickListener<T> itemClickListener) {
      this.itemClickListener = itemClickListener;
   }

   public final void setItemClickListener(ItemClickListener<T> itemClickListener) {
      this.itemClickListener = itemClickListener;
   }

   @Override
   public void onBindViewHolder(BindingViewHolder<E> holder, final int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      List<T> list = this.dataList;
      Intrinsics.checkNotNull(list);
      this.onBindViewHolder(holder, list.get(position));
      if (this.itemClickListener != null) {
         holder.getE().getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               // Listener and list are read again at click time, so the click reports whatever
               // item sits at the bound position in the current list.
               ItemClickListener<T> listener = BaseAdapter.this.getItemClickListener();
               Intrinsics.checkNotNull(listener);
               List<T> items = BaseAdapter.this.getDataList();
               Intrinsics.checkNotNull(items);
               listener.onItemClick(items.get(position));
            }
         });
      }

   }

   public abstract void onBindViewHolder(BindingViewHolder<E> holder, T data);

   @Override
   public BindingViewHolder<E> onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView attaches the row itself. The holder keeps the
      // binding so subclasses reach the row's views through getE.
      ViewDataBinding e = DataBindingUtil.inflate(LayoutInflater.from(this.mContext), this.getBindingLayout(), parent, false);
      Intrinsics.checkNotNullExpressionValue(e, "inflate(LayoutInflater.f\u2026ingLayout, parent, false)");
      View root = e.getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "e.root");
      return new BindingViewHolder(root, e);
   }

   @Override
   public int getItemCount() {
      List<T> list = this.dataList;
      // A null list counts as empty, so the adapter can be attached before data arrives.
      return list == null ? 0 : list.size();
   }
}
