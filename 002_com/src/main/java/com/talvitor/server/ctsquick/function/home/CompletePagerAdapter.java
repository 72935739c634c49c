/*
 * Pages a ViewPager through a list of data-binding objects, using each binding's root view both as
 * the page and as its key. setDataList replaces the list and notifies the pager. instantiateItem
 * adds a root view to the container only when it has no parent, and destroyItem removes it again.
 */
package com.talvitor.server.ctsquick.function.home;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;

@Metadata
public final class CompletePagerAdapter extends PagerAdapter {
    private final List<ViewDataBinding> mDataList = new ArrayList();

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Intrinsics.checkNotNullParameter(container, "container");
        // Wrap the position into the list; anything out of range shows the first page
        int index = position % mDataList.size();
        int size = mDataList.size();
        if (index < 0 || index >= size) {
            index = 0;
        }
        View view = mDataList.get(index).getRoot();
        Intrinsics.checkNotNullExpressionValue(view, "mDataList[index].root");
        // A root view that already has a parent is returned without being added again, because
        // ViewGroup.addView throws IllegalStateException for a child that already has a parent.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(object, "object");
        // Identity comparison works because instantiateItem returns the view itself as the key.
        return (view == object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(object, "object");
        // The cast holds because every key that instantiateItem returns is a View.
        container.removeView((View) object);
    }

    public final void setDataList(List<? extends ViewDataBinding> bindingList) {
        Intrinsics.checkNotNullParameter(bindingList, "bindingList");
        // The list is cleared and refilled in place, so the final field keeps the same list
        // object. notifyDataSetChanged then makes the pager ask again for the count and the pages.
        mDataList.clear();
        mDataList.addAll(bindingList);
        notifyDataSetChanged();
    }
}
