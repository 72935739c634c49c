/*
 * The result page of a garbage scan, fed from CleanViewModel's LiveData. initView shows the total
 * size and builds an expandable list with this fragment as the selection listener. It drops
 * zero-size files from each group, gives groups left empty state 2, and expands every group.
 * Selection callbacks change selection through the ViewModel and redraw the adapter. An observer
 * on the selected size keeps the button label current. The button moves to CleanUpFragment through
 * ObvaLioActivity when something is selected and shows a toast otherwise.
 */
package com.talvitor.server.ctsquick.function.clean.garbage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import adapter.ExpandableGarbageAdapter;
import adapter.GarbageSelectionListener;

import analytics.EventParams;
import analytics.EventTracker;

import app.obvalio.GarbageFileItem;
import app.obvalio.GarbageGroupItem;

import com.torsavio.library.function.clean.CleanViewModel;

import java.util.ArrayList;
import java.util.List;

import app.toast.SizeFormatter;
import app.toast.Toaster;

/**
 * 垃圾清理页面
 *
 */
public final class CleanDisplayFragment extends com.torsavio.library.common.base.BaseFragment<com.torsavio.library.function.clean.CleanViewModel, com.talvitor.server.ctsquick.databinding.LbesecFragmentCleanDisplayBinding> implements GarbageSelectionListener {
    /**
     * Exists only between initView and onDestroyView, which is why every use checks it for null.
     */
    private ExpandableGarbageAdapter mCleanDisplayAdapter;
    @org.jetbrains.annotations.NotNull()
    public static final com.talvitor.server.ctsquick.function.clean.garbage.CleanDisplayFragment.Factory Companion = new Factory();
    
    @java.lang.Override()
    public void initView() {
        // The total size must already be set when this page is shown; a null value would throw
        // when it is unboxed on the next line.
        Long totalGarbageSize = getViewModel().getTotalGarbageSize().getValue();
        // Element 0 holds the number and element 1 the unit, shown in separate text views.
        String[] sizeParts = SizeFormatter.INSTANCE.formatSizeParts(totalGarbageSize.longValue(), true);
        getBinding().tvFileSize.setText(sizeParts[0]);
        getBinding().tvFileType.setText(sizeParts[1]);
        // The button text is a string resource formatted with the number and unit joined together.
        getBinding().tvActionBut.setText(getResources().getString(2131820714, sizeParts[0] + sizeParts[1]));
        getBinding().expandableView.setNestedScrollingEnabled(true);
        Context context = getContext();
        if (context != null) {
            // Passing this as listener routes item and group taps to onItemSelectionChanged and
            // onGroupSelectionChanged.
            mCleanDisplayAdapter = new ExpandableGarbageAdapter(context, this);
            getBinding().expandableView.setAdapter(mCleanDisplayAdapter);
            List<List<GarbageFileItem>> expandData = getViewModel().getExpandLiveData().getValue();
            List<GarbageGroupItem> groupData = getViewModel().getItemBeanLiveData().getValue();
            ExpandableGarbageAdapter adapter = mCleanDisplayAdapter;
            if (adapter != null) {
                if (expandData != null) {
                    // Holds one list per group, even an empty one, so list positions stay aligned
                    // with groupData. For example, files sized [0, 120, 0] become [120], and a
                    // group with only [0] becomes [] and gets state 2.
                    List<List<GarbageFileItem>> nonEmptyData = new ArrayList<>();
                    int groupIndex = 0;
                    for (List<GarbageFileItem> items : expandData) {
                        List<GarbageFileItem> nonEmptyItems = new ArrayList<>();
                        for (GarbageFileItem item : items) {
                            if (item.getSize() != 0L) {
                                nonEmptyItems.add(item);
                            }
                        }
                        nonEmptyData.add(nonEmptyItems);
                        // groups left without any non-empty file get state 2
                        if (nonEmptyItems.isEmpty()) {
                            // groupIndex follows the position in expandData, so groupData needs at
                            // least as many entries as expandData.
                            GarbageGroupItem group = groupData == null ? null : groupData.get(groupIndex);
                            if (group != null) {
                                group.setState(2);
                            }
                        }
                        groupIndex++;
                    }
                    // The adapter gets new filtered lists; the lists held in expandLiveData are
                    // left as they were.
                    adapter.setChildData(nonEmptyData);
                }
                if (groupData != null) {
                    adapter.setGroupData(groupData);
                }
                // Every group the adapter reports is expanded after both data sets are in place.
                int groupCount = adapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    getBinding().expandableView.expandGroup(i);
                }
            }
        }
        getBinding().tvActionBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = CleanDisplayFragment.this.getActivity();
                if (activity != null) {
                    Long selectedSize = CleanDisplayFragment.this.getViewModel().getSelectedGarbageSize().getValue();
                    // A null or zero selected size shows a toast and stays on this page.
                    if (selectedSize == null || selectedSize.longValue() == 0L) {
                        Toaster.INSTANCE.showToastAsync(activity, activity.getResources().getString(2131821236));
                        return;
                    }
                    // Navigation happens only when the host activity is an ObvaLioActivity.
                    if (activity instanceof ObvaLioActivity) {
                        ((ObvaLioActivity) activity).showCurrentFragment(CleanUpFragment.Companion.newInstance(null));
                    }
                }
                // Tracked on every click, including when the toast is shown or the activity is
                // null.
                EventTracker.track("event_trash_clean_scan_click");
            }
        });
        // Bound to this fragment's lifecycle; each new selected size rewrites the button label,
        // formatted with false where initView passed true.
        getViewModel().getSelectedGarbageSize().observe(this, selectedSize ->
                getBinding().tvActionBut.setText(getResources().getString(2131820714,
                        SizeFormatter.INSTANCE.formatSize(selectedSize, false))));
        logShowPage();
    }
    
    @java.lang.Override()
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter with the view so later callbacks skip notifyDataSetChanged.
        mCleanDisplayAdapter = null;
    }
    
    @java.lang.Override()
    public void onItemSelectionChanged(int groupPosition, int childPositon) {
        // Nothing happens unless both the group list and the child lists are present.
        List<GarbageGroupItem> groups = getViewModel().getItemBeanLiveData().getValue();
        List<List<GarbageFileItem>> expandData = getViewModel().getExpandLiveData().getValue();
        if (groups != null && expandData != null) {
            getViewModel().changeExpandItemSelectState(groupPosition, childPositon);
            if (mCleanDisplayAdapter != null) {
                mCleanDisplayAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @java.lang.Override()
    public void onGroupSelectionChanged(int position) {
        List<GarbageGroupItem> groups = getViewModel().getItemBeanLiveData().getValue();
        List<List<GarbageFileItem>> expandData = getViewModel().getExpandLiveData().getValue();
        if (groups != null && expandData != null) {
            // Flips the group and toggles only the children that matched its old state. For
            // example, a selected group with children [true, false, true] becomes unselected and
            // toggles children 0 and 2, leaving all three unchecked.
            boolean selected = groups.get(position).isSelected();
            groups.get(position).setSelected(!selected);
            List<GarbageFileItem> items = expandData.get(position);
            // toggle every child that still has the group's previous selection state
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isChecked() == selected) {
                    getViewModel().changeExpandItemSelectState(position, i);
                }
            }
            if (mCleanDisplayAdapter != null) {
                mCleanDisplayAdapter.notifyDataSetChanged();
            }
        }
    }
    
    private final void logShowPage() {
        // Status is "need" for any size above 0 and "clean" for 0; a null value would throw on
        // unboxing.
        long totalGarbageSize = getViewModel().getTotalGarbageSize().getValue().longValue();
        EventTracker.track("event_trash_clean_scan_result",
                new EventParams().put("status", totalGarbageSize > 0L ? "need" : "clean").build());
    }
    
    @java.lang.Override()
    public int getBindLayout() {
        return 2131493053;
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.lang.Class<com.torsavio.library.function.clean.CleanViewModel> getViewModelClass() {
        return CleanViewModel.class;
    }
    
    public CleanDisplayFragment() {
        super();
    }
    
    public static final class Factory {
        
        @org.jetbrains.annotations.NotNull()
        public final com.talvitor.server.ctsquick.function.clean.garbage.CleanDisplayFragment newInstance(Bundle bundle) {
            // Passes the bundle, which may be null, straight to setArguments.
            CleanDisplayFragment fragment = new CleanDisplayFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
        
        public Factory() {
            super();
        }
    }
}
