/*
 * Shows the outcome of a virus scan and moves the user on from it. initView reads the selected
 * risk list from the shared AntiVirusViewModel and writes either a risk summary or a safe message
 * into tvAction. It logs the result, then after 500 ms either swaps the host AntiVirusActivity to
 * the clean fragment or opens the finish page. The finish path closes the host activity and stores
 * the finish time and virus count in AppSettings. Factory builds instances with caller-supplied
 * arguments, whose "source" string is passed on to the finish page.
 */
package com.talvitor.server.ctsquick.function.antivirus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.EventParams;
import analytics.EventTracker;

import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecFragmentVirusResultLayoutBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import com.torsavio.library.common.base.BaseFragment;
import com.torsavio.library.function.antivirus.AntiVirusViewModel;

import java.util.List;

import app.toast.AppSettings;

public final class AntiVirusScanResultFragment extends BaseFragment<AntiVirusViewModel, LbesecFragmentVirusResultLayoutBinding> {
    public static final Factory Companion = new Factory();
    
    public AntiVirusScanResultFragment() {
        super();
    }
    
    /**
     * Does nothing at all when the fragment is detached and getContext() is null, so in that case
     * neither the finish page nor the two stored values are written.
     */
    private final void jumpCompleteActivity() {
        Context context = getContext();
        if (context != null) {
            Bundle arguments = getArguments();
            NewRecommandActivity.Companion.launchPage(context,
                    context.getResources().getString(2131820614),
                    "\u60a8\u7684\u624b\u673a\u5df2\u7ecf\u5f88\u5b89\u5168\u4e86", "", null, RecommendType.ANTIVIRUS,
                    "event_antivirus_finish_page_show", arguments == null ? null : arguments.getString("source"),
                    "event_antivirus_finish_page_close", false);
            // The scan screens are finished right after the finish page is started, so the user
            // lands on that page alone.
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            // Remember when the last scan finished and how many threats it found
            AppSettings.Companion prefs = AppSettings.Companion;
            prefs.putLong("pre_anti_virus_time", System.currentTimeMillis());
            // The stored count comes from getVirusApp, not from the selected list that initView
            // shows, and a null value is stored as 0.
            Integer virusCount = (Integer) getViewModel().getVirusApp().getValue();
            prefs.putLong("pre_anti_virus_count", virusCount == null ? 0L : virusCount.intValue());
        }
    }
    
    /**
     * Logs "need" when the selected list has at least one entry, and "clean" when the list is null
     * or empty.
     */
    private final void logShowPage() {
        List<String> selected = (List<String>) getViewModel().getSelectVirusList().getValue();
        Integer selectedCount;
        if (selected == null) {
            selectedCount = null;
        } else {
            selectedCount = selected.size();
        }
        EventTracker.track("event_antivirus_scan_result",
                new EventParams().put("status", selectedCount != null && selectedCount.intValue() > 0 ? "need" : "clean").build());
    }
    
    @Override
    public int getBindLayout() {
        return 2131493072;
    }
    
    @Override
    public void initView() {
        if (getContext() != null) {
            // What the scan found: the risk apps, or that the phone is safe.
            List<String> risks = getViewModel().getSelectVirusList().getValue();
            // With two risk entries, the format gets the count 2 and the two names joined by "、".
            getBinding().tvAction.setText(risks != null && !risks.isEmpty()
                    ? getString(R.string.antivirus_risk_found, risks.size(), TextUtils.join("、", risks))
                    : getString(R.string.antivirus_safe));
            // Found risks are cleaned first; the clean page opens the finish page when it is done.
            getBinding().tvAction.postDelayed(() -> {
                // If the host is not an AntiVirusActivity, the finish page opens even when risks
                // were found. The list captured before the delay is used, so later changes to the
                // LiveData are ignored here.
                if (risks != null && !risks.isEmpty() && getActivity() instanceof AntiVirusActivity) {
                    ((AntiVirusActivity) getActivity()).showCurrentFragment(new AntiVirusCleanFragment());
                } else {
                    jumpCompleteActivity();
                }
            }, 500L);
        }
        // Runs even when getContext() is null, so the result event is logged whether or not the
        // view was filled.
        logShowPage();
    }
    
    @Override
    public Class<AntiVirusViewModel> getViewModelClass() {
        return AntiVirusViewModel.class;
    }
    
    public static final class Factory {
        
        public Factory() {
        }
        
        /**
         * The bundle is attached as-is. jumpCompleteActivity later reads its "source" key, and a
         * null bundle gives a null source.
         */
        public final AntiVirusScanResultFragment newInstance(Bundle bundle) {
            AntiVirusScanResultFragment fragment = new AntiVirusScanResultFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
