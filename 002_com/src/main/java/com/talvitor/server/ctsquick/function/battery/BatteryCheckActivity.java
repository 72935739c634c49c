/*
 * A battery check screen. initView preloads the interrupt ad, logs the page, shows a fixed score
 * and binds the view model's battery info to the rows. It also starts a delay ad right away, and
 * tapping batteryCheck plays the check animation. Two flags, mTaskDone (set when the animation
 * ends) and mAdDone (set when the delay ad returns), each have an observer that checks the other
 * flag, so launchComplete runs after whichever finishes last. Pressing back opens a deterrent
 * dialog; confirming it sets mInterrupted and shows an interrupt ad before finishing. Launcher
 * applies a 12-hour cooldown stored in AppSettings.
 */
package com.talvitor.server.ctsquick.function.battery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;

import ads.AdManager;

import analytics.EventParams;
import analytics.EventTracker;

import com.airbnb.lottie.LottieAnimationView;
import com.talvitor.server.ctsquick.databinding.LbesecActivityBatteryCheckBinding;
import com.talvitor.server.ctsquick.function.common.NewRecommandActivity;
import com.talvitor.server.ctsquick.function.common.RecommendType;
import com.lbe.matrix.ActivityUtils;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.function.battery.BatteryOptimizationViewModel;

import app.permission.DeterrentDialog;

import dialog.ConfirmDialog;

import kotlin.random.Random;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.concurrent.TimeUnit;

import app.toast.AppSettings;

import app.toast.ClickFilter;

public final class BatteryCheckActivity extends BaseActivity<BatteryOptimizationViewModel, LbesecActivityBatteryCheckBinding> {
    /**
     * Set only when the deterrent dialog is confirmed. After that, launchComplete returns early,
     * so the result page and cooldown save are skipped.
     */
    private boolean mInterrupted;
    public BatteryOptimizationViewModel.BatteryInfo mBatteryInfo;
    /**
     * Both flags start as FALSE in the constructor, so launchComplete cannot run until each has
     * been posted TRUE.
     */
    private MutableLiveData<Boolean> mTaskDone;
    private MutableLiveData<Boolean> mAdDone;
    private DeterrentDialog exitDialog;
    private static final String EXTRA_SOURCE = "source";
    private static final String BAT_CHECK_CD = "bat_check_cd";
    // Minimum interval between two full battery checks
    private static final long CD_TIME = TimeUnit.HOURS.toMillis(12L);
    /**
     * Picked once, when the class loads, from 80 to 98 inclusive. Every screen in the same process
     * therefore shows the same score.
     */
    private static final String mScore = String.valueOf(RangesKt.random(new IntRange(80, 98), Random.Default));
    public static final Launcher Companion = new Launcher();
    public static final String TAG = "BatteryCheckActivity";
    
    public BatteryCheckActivity() {
        super();
        mTaskDone = new MutableLiveData<>(Boolean.FALSE);
        mAdDone = new MutableLiveData<>(Boolean.FALSE);
    }
    
    /**
     * Called both before navigating and in onDestroy, so the dialog is not left showing over a
     * finishing activity.
     */
    private final void dismissDialog() {
        ConfirmDialog dialog = this.exitDialog;
        if (dialog != null && dialog.isShowing()) {
            ConfirmDialog shownDialog = this.exitDialog;
            if (shownDialog != null) {
                shownDialog.dismiss();
            }
        }
    }
    
    private final void launchComplete() {
        dismissDialog();
        if (mInterrupted) {
            return;
        }
        // Observers are removed before navigating, so a later post to either flag cannot open the
        // result page a second time.
        mAdDone.removeObservers(this);
        mTaskDone.removeObservers(this);
        NewRecommandActivity.Companion.launchPage(this, getResources().getString(2131820657),
                getResources().getString(2131820752), null, null,
                RecommendType.BATTERY_OPTIMIZING, null, "", null, false);
        // The cooldown time is stored only on a completed check. An interrupted check leaves the
        // cooldown unchanged.
        Companion.saveLaunchTime();
        finish();
    }
    
    private final void loadInterruptAd() {
        // The ad callback may arrive after the activity is gone, hence the isAlive check before
        // finish().
        AdManager.INSTANCE.showAd(this, "battery_opt_finish_standalone", () -> {
            if (ActivityUtils.isAlive(this)) {
                finish();
            }
        });
    }
    
    private final void showDelayAd() {
        // postValue is used so the flag is set on the main thread whatever thread runs the
        // callback.
        AdManager.INSTANCE.showAd(this, "", () -> mAdDone.postValue(Boolean.TRUE));
    }
    
    private final void showDeterrentDialog() {
        DeterrentDialog dialog = new DeterrentDialog(this);
        exitDialog = dialog;
        dialog.setSource("battery");
        dialog.setOnConfirmListener(view -> {
            mInterrupted = true;
            loadInterruptAd();
        });
        if (ActivityUtils.isAlive(this)) {
            dialog.show();
        }
    }
    
    private final void startCheck() {
        // INVISIBLE (4) hides the summary while keeping its layout space; VISIBLE (0) shows the
        // check area.
        getBinding().btrShowRoot.setVisibility(4);
        getBinding().btrCheckRoot.setVisibility(0);
        getBinding().bCheck.playAnimation();
    }
    
    /**
     * The charge-state label is one of two fixed strings chosen by isCharging(). The other rows
     * take their text straight from the BatteryInfo getters.
     */
    private final void updateView(BatteryOptimizationViewModel.BatteryInfo it) {
        getBinding().btrRemain.setText(String.valueOf(it.getLevel()));
        getBinding().bcState.setDesc(it.isCharging() ? "充电中" : "放电中");
        getBinding().bcVolt.setDesc(it.getVoltage());
        getBinding().bcCraft.setDesc(it.getTechnology());
        getBinding().bcPhone.setDesc(it.getCallTime());
        getBinding().bcMusic.setDesc(it.getMusicTime());
        LbesecActivityBatteryCheckBinding binding = getBinding();
        (binding == null ? null : binding.bcVideo).setDesc(it.getVideoTime());
    }
    
    public final BatteryOptimizationViewModel.BatteryInfo getMBatteryInfo() {
        return mBatteryInfo;
    }
    
    public final void setMBatteryInfo(BatteryOptimizationViewModel.BatteryInfo p0) {
        this.mBatteryInfo = p0;
    }
    
    @Override
    public int getBindLayout() {
        return 2131492993;
    }
    
    @Override
    public void initView() {
        AdManager.INSTANCE.preloadAd(this, "battery_opt_finish_standalone");
        String stringExtra = getIntent().getStringExtra("source");
        EventTracker.track("event_battery_optimization_page_show", new EventParams().put("source", stringExtra).build());
        getBinding().icBack.setOnClickListener(view -> onBackPressed());
        getBinding().funcTitle.setOnClickListener(view -> onBackPressed());
        getBinding().optPercent.setText(mScore);
        LottieAnimationView bCheck = getBinding().bCheck;
        if (bCheck != null) {
            bCheck.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                    // Marks the check as done, and the mTaskDone observer then opens the result
                    // page only if the ad has already finished.
                    BatteryCheckActivity.this.mTaskDone.postValue(Boolean.TRUE);
                }
            });
        }
        LbesecActivityBatteryCheckBinding binding = getBinding();
        if (binding != null) {
            Button batteryCheck = binding.batteryCheck;
            if (batteryCheck != null) {
                batteryCheck.setOnClickListener(view -> {
                    EventTracker.track("event_battery_optimization_use_click");
                    // The click is logged before the double-click filter, so taps the filter
                    // rejects are still counted.
                    if (ClickFilter.Companion.getInstance().isDoubleClick(null)) {
                        return;
                    }
                    startCheck();
                });
            }
        }
        // Null emissions are ignored, so the rows keep their last values until real battery info
        // arrives.
        getViewModel().getBatteryInfoLiveData().observe(this, info -> {
            if (info != null) {
                setMBatteryInfo(info);
                updateView(getMBatteryInfo());
            }
        });
        // The result page opens only once both the check animation and the ad are done
        mTaskDone.observe(this, done -> {
            if (done && Boolean.TRUE.equals(mAdDone.getValue())) {
                launchComplete();
            }
        });
        mAdDone.observe(this, done -> {
            if (done && Boolean.TRUE.equals(mTaskDone.getValue())) {
                launchComplete();
            }
        });
        // Started together with page setup, so the ad can finish while the user is still reading
        // the summary, before the check begins.
        showDelayAd();
    }
    
    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly: the user must confirm the deterrent dialog, which
        // then finishes through the interrupt ad.
        showDeterrentDialog();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Observers on the view model's LiveData are removed here once this activity is destroyed.
        getViewModel().getBatteryInfoLiveData().removeObservers(this);
    }
    
    @Override
    public Class<BatteryOptimizationViewModel> getViewModelClass() {
        return BatteryOptimizationViewModel.class;
    }
    
    public static final class Launcher {
        
        public Launcher() {
        }
        
        /**
         * Never-saved time defaults to 0, so the difference is the whole epoch time and the
         * cooldown counts as over. A check saved 10 hours ago gives 10 h, which is not over 12 h,
         * so the result is false.
         */
        public final boolean isCooldownOver() {
            long lastTime = AppSettings.getLong(BAT_CHECK_CD, 0L);
            return System.currentTimeMillis() - lastTime > BatteryCheckActivity.CD_TIME;
        }
        
        public final void saveLaunchTime() {
            AppSettings.putLong(BAT_CHECK_CD, System.currentTimeMillis());
        }
        
        public final void launch(Context context, String source) {
            if (isCooldownOver()) {
                Intent intent = new Intent(context, BatteryCheckActivity.class);
                intent.putExtra("source", source);
                context.startActivity(intent);
            } else {
                // Within the cooldown, the battery screen is skipped and the result page opens
                // directly with the given source and its own show and close events.
                NewRecommandActivity.Companion.launchPage(context,
                        context.getResources().getString(2131820657), context.getResources().getString(2131820752), " ",
                        null, RecommendType.BATTERY_OPTIMIZING,
                        "event_battery_optimization_finish_page_show", source,
                        "event_battery_optimization_finish_page_close", false);
            }
        }
    }
}
