/*
 * The scanning page of garbage cleaning. initView sets a custom font, shows the used storage size,
 * and subscribes to CleanViewModel's LiveData with this fragment as lifecycle owner. Only then
 * does it call loadExpandData to start the scan. While the scan runs, the total size and current
 * file name update the text views. The first emission of expand data replaces this page with
 * CleanDisplayFragment through ObvaLioActivity.
 */
package com.talvitor.server.ctsquick.function.clean.garbage;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import analytics.EventTracker;

import com.torsavio.library.function.clean.CleanViewModel;

import app.toast.SizeFormatter;
import app.toast.StorageInfoHelper;

public final class CleanFragment extends com.torsavio.library.common.base.BaseFragment<com.torsavio.library.function.clean.CleanViewModel, com.talvitor.server.ctsquick.databinding.LbesecFragmentNewCleanBinding> {
    private static final java.lang.String TAG = "CleanFragment";
    @org.jetbrains.annotations.NotNull()
    public static final com.talvitor.server.ctsquick.function.clean.garbage.CleanFragment.Factory Companion = new Factory();
    
    @android.annotation.SuppressLint(value = {"ResourceType"})
    @java.lang.Override()
    public void initView() {
        Activity activity = getActivity();
        // getActivity() must be non-null here, since the asset manager is read from it; the font
        // is loaded again on each initView.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "Abel-Regular.ttf");
        getBinding().tvFileSize.setTypeface(typeface);
        getBinding().tvFileType.setTypeface(typeface);
        // Shows the used storage size until the first total garbage size arrives and overwrites
        // the text.
        getBinding().tvFileSize.setText(StorageInfoHelper.Companion.formatStorageSize(StorageInfoHelper.Companion.getUsedStorageSize()));
        getViewModel().getItemBeanLiveData().observe(this, groups -> {
        });
        // once the scan has produced its groups, switch to the result page
        getViewModel().getExpandLiveData().observe(this, expandData -> {
            // Any emission, including null or an empty list, switches pages.
            FragmentActivity currentActivity = getActivity();
            if (currentActivity != null && currentActivity instanceof ObvaLioActivity) {
                ((ObvaLioActivity) currentActivity).showCurrentFragment(CleanDisplayFragment.Companion.newInstance(null));
            }
        });
        // Null totals are ignored; otherwise the number and unit parts go to separate views, as on
        // the result page.
        getViewModel().getTotalGarbageSize().observe(this, totalSize -> {
            if (totalSize != null) {
                String[] sizeParts = SizeFormatter.INSTANCE.formatSizeParts(totalSize.longValue(), true);
                getBinding().tvFileSize.setText(sizeParts[0]);
                getBinding().tvFileType.setText(sizeParts[1]);
            }
        });
        // Shows the name of the file being scanned; null values leave the last text in place.
        getViewModel().getScanningFile().observe(this, scanningFile -> {
            if (scanningFile != null) {
                getBinding().tvFileState.setText(scanningFile);
            }
        });
        getViewModel().getSelectedGarbageSize().observe(this, new SelectedGarbageSizeObserver());
        logShowPage();
        // Called after every observer is registered, so values posted during the scan reach them.
        getViewModel().loadExpandData();
    }
    
    private final void logShowPage() {
        // Records that the scan page was shown, once per initView.
        EventTracker.track("event_trash_clean_scan");
    }
    
    @java.lang.Override()
    public int getBindLayout() {
        return 2131493060;
    }
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public java.lang.Class<com.torsavio.library.function.clean.CleanViewModel> getViewModelClass() {
        return CleanViewModel.class;
    }
    
    public CleanFragment() {
        super();
    }
    
    public static final class Factory {
        
        @org.jetbrains.annotations.NotNull()
        public final com.talvitor.server.ctsquick.function.clean.garbage.CleanFragment newInstance(Bundle bundle) {
            CleanFragment fragment = new CleanFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
        
        public Factory() {
            super();
        }
    }
}
