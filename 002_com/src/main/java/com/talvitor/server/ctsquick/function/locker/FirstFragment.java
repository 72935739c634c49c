/*
 * Shows a three-column grid of apps and refills it whenever the FirstViewModel publishes new
 * LockedAppData. initView first builds the RecyclerView, its layout manager, the edge spacing and
 * a MultiTypeAdapter that draws AppInfo items through FirstAppBinder. Only after that does it
 * subscribe to data, because the data callback writes into the adapter. The fragment passes itself
 * to the binder as the click listener.
 */
package com.talvitor.server.ctsquick.function.locker;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Rect;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvitor.server.ctsquick.App;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentLockerFirstBinding;
import com.drakeet.multitype.MultiTypeAdapter;
import com.lbe.matrix.ActivityUtils;
import com.torsavio.library.common.base.BaseFragment;
import com.torsavio.library.function.locker.FirstViewModel;

import kotlin.Metadata;

import lockdata.LockedAppData;

import l7.AppInfo;

import t2.ItemClickListener;

@Metadata
public final class FirstFragment extends BaseFragment<FirstViewModel, LbesecFragmentLockerFirstBinding> implements ItemClickListener {
    private MultiTypeAdapter adapter;
    private RecyclerView rvApps;

    @Metadata
    public static final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect rect, int i10, RecyclerView recyclerView) {
            Intrinsics.checkNotNullParameter(rect, "outRect");
            Intrinsics.checkNotNullParameter(recyclerView, "parent");
            // The column is the position modulo three, which matches the grid only while every
            // item spans one column. For example, position 5 gives 2, the right column, and
            // position 7 gives 1, the middle column, with no offset.
            int i11 = i10 % 3;
            if (i11 == 0) {
                rect.left = ActivityUtils.dpToPx(App.Companion.getContext(), 18);
            } else if (i11 == 2) {
                rect.right = ActivityUtils.dpToPx(App.Companion.getContext(), 18);
            }
        }
    }

    private final void initData() {
        // Must run after initRv, because the callback reads the adapter field and throws if that
        // field was never set.
        getViewModel().observeData(this, lockedAppData -> initData$lambda_0(this, lockedAppData));
    }

    private static final void initData$lambda_0(FirstFragment firstFragment, LockedAppData lockedAppData) {
        Intrinsics.checkNotNullParameter(firstFragment, "this$0");
        MultiTypeAdapter multiTypeAdapter = firstFragment.adapter;
        MultiTypeAdapter multiTypeAdapter2 = null;
        if (multiTypeAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            multiTypeAdapter = null;
        }
        // The new app list replaces the old items, and notifyDataSetChanged redraws every cell
        // because no per-item change is tracked.
        multiTypeAdapter.setItems(lockedAppData.getApps());
        MultiTypeAdapter multiTypeAdapter3 = firstFragment.adapter;
        if (multiTypeAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            multiTypeAdapter2 = multiTypeAdapter3;
        }
        multiTypeAdapter2.notifyDataSetChanged();
    }

    private final void initRv() {
        RecyclerView recyclerView = getBinding().lockFirstRvApps;
        Intrinsics.checkNotNullExpressionValue(recyclerView, "binding.lockFirstRvApps");
        this.rvApps = recyclerView;
        // Three spans per row, matching the modulo-three column logic in SpaceItemDecoration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new FirstFragment$initRv$1());
        RecyclerView recyclerView2 = this.rvApps;
        MultiTypeAdapter multiTypeAdapter = null;
        if (recyclerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvApps");
            recyclerView2 = null;
        }
        recyclerView2.addItemDecoration(new SpaceItemDecoration());
        RecyclerView recyclerView3 = this.rvApps;
        if (recyclerView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvApps");
            recyclerView3 = null;
        }
        recyclerView3.setLayoutManager(gridLayoutManager);
        MultiTypeAdapter multiTypeAdapter2 = new MultiTypeAdapter();
        this.adapter = multiTypeAdapter2;
        // Registering before setAdapter means the adapter can map AppInfo items to FirstAppBinder
        // as soon as the grid asks for cells.
        multiTypeAdapter2.register(AppInfo.class, new FirstAppBinder(this));
        RecyclerView recyclerView4 = this.rvApps;
        if (recyclerView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("rvApps");
            recyclerView4 = null;
        }
        MultiTypeAdapter multiTypeAdapter3 = this.adapter;
        if (multiTypeAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        } else {
            multiTypeAdapter = multiTypeAdapter3;
        }
        recyclerView4.setAdapter(multiTypeAdapter);
    }

    @Override
    public int getBindLayout() {
        return 2131493059;
    }

    @Override
    public Class<FirstViewModel> getViewModelClass() {
        return FirstViewModel.class;
    }

    @Override
    public void initView() {
        initRv();
        initData();
    }

    @Override
    public void onClick(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "item");
    }
}
