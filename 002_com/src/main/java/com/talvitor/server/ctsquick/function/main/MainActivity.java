/*
 * Runs the main tabbed screen: a ViewPager of lazily created fragments driven by a bottom
 * navigation bar, together with ad display, permission onboarding, a one-time guide overlay and
 * double-back exit. initView builds the tabs and their listeners. onStart posts the permission
 * check and starts a repeating stay-on-home ad timer on mHandler, and onStop cancels that timer.
 * The isResume flag decides whether a loaded ad is shown now; a stay ad that loads while paused is
 * kept in userStayAds and shown in onResume. The permission dialog confirm leads to
 * permissionRequired, then the system request, then onRequestPermissionsResult, which runs the
 * follow-up steps.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.filemanager.FileDataProvider;
import app.permission.PermissionsDialog;
import app.toast.AppSettings;
import app.toast.NotificationAccessChecker;
import app.toast.SizeFormatter;
import app.toast.Toaster;
import app.util.LocationUtil;
import app.util.PermissionHelpers;
import app.util.ReportKeyEventUtils;
import helper.WidgetStateManager;

import com.talvitor.server.ctsquick.App;
import com.talvitor.server.ctsquick.R;
import com.talvitor.server.ctsquick.databinding.LbesecActivityMainBinding;
import com.talvitor.server.ctsquick.databinding.LbesecNewUserGuideLayoutBinding;
import com.talvitor.server.ctsquick.function.antivirus.AntiVirusActivity;
import com.talvitor.server.ctsquick.function.clean.garbage.ObvaLioActivity;
import com.talvitor.server.ctsquick.function.exit.AppExitAdActivity;
import com.talvitor.server.ctsquick.function.home.MainPagerAdapter;
import com.talvitor.server.ctsquick.function.home.thor.ThorHomeFragment;
import com.talvitor.server.ctsquick.function.home.thor.ThorMeFramgment;
import com.talvitor.server.ctsquick.function.home.thor.ThorOptimizeFragment;
import com.talvitor.server.ctsquick.function.news.NewsFragment;
import com.talvitor.server.ctsquick.function.phonemanager.PhoneManagerActivity;
import com.google.android.material.navigation.NavigationBarView;
import com.lbe.matrix.ActivityUtils;
import com.lbe.uniads.UniAds;
import com.lbe.uniads.UniAdsManager;
import com.lbe.uniads.AdResult;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.common.base.BaseViewModel;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import widget.AntiVirusWidget;
import widget.BoostWidget;
import widget.CleanWidget;
import prefs.PrefsHelper;
import usage.FunctionGuard;
import analytics.EventParams;
import analytics.EventTracker;
import com.lbe.uniads.AdListener;
import com.lbe.uniads.AdLoadListener;
import com.lbe.uniads.AdRequest;
import com.lbe.uniads.StandaloneAds;
import resource.ResourceManager;
import admin.DeviceAdminManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import config.AppKeys;
import network.NetworkUtils;
import ads.AdManager;
import adconfig.AdPlacement;
import kotlin.jvm.functions.Function1;

/**
 * The same instance acts as the preference-change listener, as the load listener for the stay-home
 * ad and as that ad's show and dismiss listener, so those callbacks all land in the methods below.
 */
public final class MainActivity extends BaseActivity<BaseViewModel, LbesecActivityMainBinding> implements SharedPreferences.OnSharedPreferenceChangeListener, AdLoadListener<StandaloneAds>, AdListener {

    /**
     * The stay timer delay is (int)(Math.random() * (90 - 30) + 30), which gives whole seconds
     * from 30 to 89. For example, a random value of 0.5 gives 0.5 * 60 + 30 = 60 s, posted as
     * 60000 ms.
     */
    private static final int USER_STAY_DELAY_MIN_SEC = 30;
    private static final int USER_STAY_DELAY_MAX_SEC = 90;

    /**
     * Static launcher built in the static initializer; callers use
     * MainActivity.Companion.start(context).
     */
    public static final ActivityLauncher Companion;

    /**
     * True while the new-user guide overlay is shown. While it is set, tab selection is ignored
     * and a back press skips the pending-function dialog.
     */
    private boolean isShowGuide;
    private LbesecNewUserGuideLayoutBinding guideBinding;
    private MainPagerAdapter pagerAdapter;
    /**
     * Read in onPageSelected; when it is null, the menu item at the new position is unchecked
     * before being checked again.
     */
    private MenuItem prevMenuItem;
    /**
     * Stay-home ad that finished loading but has not been shown yet. It is cleared once shown,
     * dismissed or destroyed, and while it is held and not expired the timer skips new load
     * requests.
     */
    private StandaloneAds userStayAds;

    /**
     * Each fragment is created by its factory on the first getter call, and the same instance is
     * returned afterwards; tab lookups pass these instances to pagerAdapter.indexOf.
     */
    private final Lazy thorHomeFragment$delegate;
    private final Lazy thorOptimizeFragment$delegate;
    private final Lazy newsFragment$delegate;
    private final Lazy thorMeFragment$delegate;

    /**
     * Epoch milliseconds of the last back press that showed the toast. It starts at 0, so the
     * first press always falls outside the exit window.
     */
    private long mLastTime;
    /**
     * Length of the double-back exit window, in milliseconds.
     */
    private final int EXIT_DELAY;
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult does
     * not compare against it.
     */
    private final int REQ_PER_CODE;

    private final int APP_SETTINGS_RC;

    /**
     * Handler on the constructing thread's looper; it runs permissionRunnable and the stay-ad
     * timer.
     */
    private Handler mHandler;
    /**
     * Value returned by the GDT open-or-install dialog; buildPublicParameter maps 1 and 2 to a
     * dialog type.
     */
    private int mOpenOrInstallAppResult;
    private boolean isResume;
    private boolean hasShowEnableDeviceP;
    private boolean accelerateFirst;
    /**
     * Assigned in initView; isVerify falls back to false while it is still null.
     */
    private SharedPreferences policyPreferences;

    /**
     * Posted in onStart. The activity can finish before the handler runs it, so it checks that the
     * activity is alive before opening any dialog.
     */
    private final Runnable permissionRunnable;

    private final Runnable userStayAdsAction;

    public MainActivity() {
        super();
        thorHomeFragment$delegate = LazyKt.lazy(ThorHomeFragmentFactory.INSTANCE);
        thorOptimizeFragment$delegate = LazyKt.lazy(ThorOptimizeFragmentFactory.INSTANCE);
        newsFragment$delegate = LazyKt.lazy(NewsFragmentFactory.INSTANCE);
        thorMeFragment$delegate = LazyKt.lazy(ThorMeFragmentFactory.INSTANCE);
        EXIT_DELAY = 2000;
        REQ_PER_CODE = 1;
        APP_SETTINGS_RC = 753;
        // Looper.myLooper() is null on a thread without a looper, and checkNotNull then throws, so
        // this activity must be constructed on a looper thread.
        Looper myLooper = Looper.myLooper();
        Intrinsics.checkNotNull(myLooper);
        mHandler = new Handler(myLooper);

        permissionRunnable = () -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            if (!ActivityUtils.isAlive(this)) return;
            checkPermDialog();
        };

        this.userStayAdsAction = new Runnable() {
            @Override
            public void run() {
                // A still valid ad is kept; only reschedule the next check
                if (MainActivity.this.userStayAds != null) {
                    UniAds ad = MainActivity.this.userStayAds;
                    Intrinsics.checkNotNull(ad);
                    if (!ad.isExpired()) {
                        int delaySeconds = (int) (Math.random() * (USER_STAY_DELAY_MAX_SEC - USER_STAY_DELAY_MIN_SEC) + USER_STAY_DELAY_MIN_SEC);
                        // Removing before posting keeps at most one pending copy of this timer in
                        // the queue.
                        MainActivity.this.mHandler.removeCallbacks(this);
                        MainActivity.this.mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis((long) delaySeconds));
                        return;
                    }
                }

                // Reached when no ad is held or the held one has expired. A fresh ad is requested,
                // and its result arrives in this activity's onLoadSuccess because the activity is
                // the load listener.
                AdManager companion = AdManager.INSTANCE;
                if (companion.isAdEnabled("stay_home_standalone")) {
                    UniAdsManager manager = UniAdsManager.getInstance();
                    AdRequest<StandaloneAds> adRequest = manager.createStandaloneLoader("stay_home_standalone");
                    if (adRequest != null) {
                        // An activity is attached only when the request does not already carry
                        // one.
                        if (!adRequest.hasActivity()) adRequest.attachActivity(MainActivity.this);
                        adRequest.setLoadListener(MainActivity.this);
                        adRequest.load();
                    }
                }

                // The timer is rescheduled whether or not a load started, so it keeps cycling
                // until onStop cancels it.
                int delaySeconds = (int) (Math.random() * (USER_STAY_DELAY_MAX_SEC - USER_STAY_DELAY_MIN_SEC) + USER_STAY_DELAY_MIN_SEC);
                MainActivity.this.mHandler.removeCallbacks(this);
                MainActivity.this.mHandler.postDelayed(this, TimeUnit.SECONDS.toMillis((long) delaySeconds));
            }
        };

    }

    /**
     * The first call of each getter runs the matching factory through the lazy delegate.
     */
    private final ThorHomeFragment getThorHomeFragment() {
        return (ThorHomeFragment) thorHomeFragment$delegate.getValue();
    }

    private final ThorOptimizeFragment getThorOptimizeFragment() {
        return (ThorOptimizeFragment) thorOptimizeFragment$delegate.getValue();
    }

    private final NewsFragment getNewsFragment() {
        return (NewsFragment) newsFragment$delegate.getValue();
    }

    private final ThorMeFramgment getThorMeFragment() {
        return (ThorMeFramgment) thorMeFragment$delegate.getValue();
    }

    /**
     * Adds a dialogType from the stored dialog result: 1 gives "Install", 2 gives "Open", and any
     * other value, for example 0, adds nothing.
     */
    private final void buildPublicParameter(EventParams params) {
        int result = this.mOpenOrInstallAppResult;
        if (result == 1) {
            params.put("dialogType", "Install");
        } else if (result == 2) {
            params.put("dialogType", "Open");
        }
    }

    /**
     * Runs only when the state manager allows it, and marks the widget as shown before setting the
     * flag.
     */
    private final void checkAntiVirusWidget() {
        WidgetStateManager stateManager = WidgetStateManager.instance;
        if (stateManager.shouldShowAntiVirusWidget()) {
            stateManager.markWidgetShown();
            // nextInt(10) == 9 is true for one of ten outcomes, so the flag passed is true about
            // 10% of the time.
            boolean state = new Random().nextInt(10) == 9;
            SizeFormatter companion = SizeFormatter.INSTANCE;
            companion.setWidgetFlag(this, AntiVirusWidget.class, "key_first_anti_virus_widget", state);
        }
    }

    /**
     * Runs once per stored setting: the key is set to true first, then key event "4" is reported
     * and the phone manager screen is started with source "home" if it is allowed.
     */
    private final void checkAutoPhoneManager() {
        AppSettings.Companion store = AppSettings.Companion;
        boolean isFirstPM = store.getBoolean(AppKeys.phoneManagerKey(), false);
        if (!isFirstPM) {
            store.putBoolean(AppKeys.phoneManagerKey(), true);
            ReportKeyEventUtils companion = ReportKeyEventUtils.INSTANCE;
            companion.reportKeyEvent("4", this);
            PhoneManagerActivity.Companion companion1 = PhoneManagerActivity.Companion;
            companion1.startIfAllowed(this, "home", ThorHomeFragment.Companion.getSource());
        }
    }

    /**
     * Shows the permission dialog when the checker asks for it; otherwise it goes straight to the
     * device-admin request.
     */
    private final void checkPermDialog() {
        NotificationAccessChecker checker = NotificationAccessChecker.INSTANCE;
        if (checker.needsPermissionDialog(this)) {
            Ref.BooleanRef clickUseBt = new Ref.BooleanRef();
            PermissionsDialog permissionsDialog = new PermissionsDialog(this);
            permissionsDialog.setConfirmClickListener(view -> {
                Intrinsics.checkNotNullParameter(clickUseBt, "$clickUseBt");
                Intrinsics.checkNotNullParameter(this, "this$0");
                Intrinsics.checkNotNullParameter(permissionsDialog, "$pmDialog");
                // This flag is set before dismiss() runs, so the dismiss listener can tell a
                // confirm from any other way of closing.
                clickUseBt.element = true;
                EventTracker.track("authority_dialog_confirm");
                NotificationAccessChecker.INSTANCE.markPermDialogShown();
                ReportKeyEventUtils companion = ReportKeyEventUtils.INSTANCE;
                companion.reportKeyEvent("3", this);
                this.permissionRequired();
                permissionsDialog.dismiss();
            });
            permissionsDialog.setOnDismissListener(v -> {
                Intrinsics.checkNotNullParameter(clickUseBt, "$clickUseBt");
                Intrinsics.checkNotNullParameter(this, "this$0");
                // A dismissal without confirm starts the auto phone manager here. On the confirm
                // path it is skipped, and onRequestPermissionsResult calls checkAutoPhoneManager
                // if a system request is made.
                if (!clickUseBt.element) this.checkAutoPhoneManager();
            });
            permissionsDialog.show();
        } else {
            enableDeviceAdmin();
        }
    }

    private final void checkShowAccelerateWidget() {
        WidgetStateManager stateManager = WidgetStateManager.instance;
        if (stateManager.shouldShowBoostWidget()) {
            stateManager.markWidgetShown();
            // nextInt(100) < 20 holds for 0 through 19, which is 20 of 100 values, so the flag is
            // true about 20% of the time.
            boolean state = new Random().nextInt(100) < 20;
            SizeFormatter companion = SizeFormatter.INSTANCE;
            companion.setWidgetFlag(this, BoostWidget.class, "key_first_boost_widget", state);
        }
    }

    private final void checkShowGarbageWidget() {
        WidgetStateManager stateManager = WidgetStateManager.instance;
        if (stateManager.shouldShowCleanWidget()) {
            stateManager.markWidgetShown();
            // One of ten outcomes is true, the same 10% rule as the anti-virus widget.
            boolean state = new Random().nextInt(10) == 9;
            SizeFormatter companion = SizeFormatter.INSTANCE;
            companion.setWidgetFlag(this, CleanWidget.class, "key_first_clean_widget", state);
        }
    }

    /**
     * Called on every onResume: the three widget checks run in turn, then a location request.
     */
    private final void checkShowWidget() {
        checkShowAccelerateWidget();
        checkShowGarbageWidget();
        checkAntiVirusWidget();
        LocationUtil companion = LocationUtil.INSTANCE;
        companion.requestLocation(this);
    }

    /**
     * The request is repeated until it returns true. If the first call returns false, the next
     * call asks again; once it returns true, this instance never asks again.
     */
    private final void enableDeviceAdmin() {
        if (!hasShowEnableDeviceP) {
            hasShowEnableDeviceP = DeviceAdminManager.request(this.getApplicationContext());
        }
    }

    /**
     * A pending function index above -1, with no guide shown, opens the function dialog and skips
     * the exit logic. Confirm runs tryUseFunction(which), and cancel does nothing.
     */
    private final void interceptBackPress() {
        FunctionGuard.Companion companion = FunctionGuard.Companion;
        FunctionGuard instanceSafe = companion.getInstance();
        Intrinsics.checkNotNull(instanceSafe);
        int pendingFunction = instanceSafe.getPendingFunction();
        if (pendingFunction > -1 && !isShowGuide) {
            FunctionGuard companionInstance = companion.getInstance();
            Intrinsics.checkNotNull(companionInstance);
            FunctionGuard.Listener listener = new FunctionGuard.Listener() {
                @Override
                public void onCancel(int which) {
                }

                @Override
                public void onConfirm(int which) {
                    MainActivity.this.tryUseFunction(which);
                }
            };
            companionInstance.showFunctionDialog(this, pendingFunction, listener);
            return;
        }
        // A second back press within EXIT_DELAY leaves the app
        if (System.currentTimeMillis() - mLastTime < EXIT_DELAY) {
            // The exit ad screen is launched before super.onBackPressed finishes this activity.
            showFinishAdActivity();
            super.onBackPressed();
            return;
        }
        // Example: a press at 10000 ms stores that time, and a press at 11500 ms exits because
        // 1500 < 2000. A press at 12500 ms instead shows the toast again and restarts the window.
        mLastTime = System.currentTimeMillis();
        Toaster companion2 = Toaster.INSTANCE;
        companion2.showToastAsync(this, "再次点击退出应用");
    }

    /**
     * Reads "key_is_verify" from the policy preferences, and returns false when they are not
     * loaded yet.
     */
    private final boolean isVerify() {
        SharedPreferences policyPreferences = this.policyPreferences;
        return policyPreferences != null ? policyPreferences.getBoolean("key_is_verify", false) : false;
    }

    /**
     * Called on every accepted page change; it preloads and then shows the tab-switch ad when that
     * placement is enabled.
     */
    private final void loadTabSwitchAd() {
        AdManager companion = AdManager.INSTANCE;
        if (companion.isAdEnabled("switch_tab_standalone")) {
            companion.preloadAd(this, "switch_tab_standalone");
            companion.showAd(this, "switch_tab_standalone", null);
        }
    }

    private final void permissionRequired() {
        // The default set has three permissions; under scoped storage it shrinks to write storage
        // only. Both branches mark the request as shown.
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionHelpers.PermissionHelper companion = PermissionHelpers.PermissionHelper;
        if (companion.isScopedStorage()) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            NotificationAccessChecker.INSTANCE.markRequestShown();
        } else {
            NotificationAccessChecker checker = NotificationAccessChecker.INSTANCE;
            checker.prepareRequest();
            checker.markRequestShown();
        }
        NotificationAccessChecker checker = NotificationAccessChecker.INSTANCE;
        // When a request is needed, the system dialog opens and the flow continues in
        // onRequestPermissionsResult. Otherwise the same widget and install-dialog steps run right
        // away.
        if (checker.shouldRequestPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQ_PER_CODE);
        } else {
            showFirstInWidget();
            showOpenOrInstallAppDialog();
        }

        // Attribution refresh here depends on the checker. onRequestPermissionsResult refreshes
        // without that check.
        if (checker.isAttributionEnabled()) {
            com.lbe.attribute.AttributeUtil.refresh();
        }
    }

    /**
     * Pending function state is cleared before the guard reloads its state.
     */
    private final void restoreFunctionUseState() {
        FunctionGuard.Companion companion = FunctionGuard.Companion;
        FunctionGuard instanceSafe = companion.getInstance();
        Intrinsics.checkNotNull(instanceSafe);
        instanceSafe.clearPendingState();

        FunctionGuard companionInstance = companion.getInstance();
        Intrinsics.checkNotNull(companionInstance);
        companionInstance.reloadState();
    }

    /**
     * Called with true from onStart and false from onStop. Removing the callback first means false
     * only cancels, and repeated starts never stack timers.
     */
    private final void scheduleUserStayAds(boolean schedule) {
        mHandler.removeCallbacks(userStayAdsAction);
        if (schedule) {
            int delaySeconds = (int) (Math.random() * (USER_STAY_DELAY_MAX_SEC - USER_STAY_DELAY_MIN_SEC) + USER_STAY_DELAY_MIN_SEC);
            mHandler.removeCallbacks(userStayAdsAction);
            mHandler.postDelayed(userStayAdsAction, TimeUnit.SECONDS.toMillis((long) delaySeconds));
        }
    }

    private final void showFinishAdActivity() {
        AppExitAdActivity.Companion companion = AppExitAdActivity.Companion;
        companion.launch(this);
    }

    /**
     * Triggers a media-change check on the file provider when the checker reports that the
     * first-in widget should show.
     */
    private final void showFirstInWidget() {
        NotificationAccessChecker checker = NotificationAccessChecker.INSTANCE;
        boolean shouldShow = checker.shouldShowFirstInWidget();
        if (shouldShow) {
            FileDataProvider.Companion companion = FileDataProvider.Companion;
            FileDataProvider instance = companion.getInstance();
            instance.checkLastMediaChanged();
        }
    }

    /**
     * Skipped once the checker reports the dialog as done, or while the permission dialog is still
     * needed. It is called from initView, from permissionRequired and after the permission result.
     */
    private final void showOpenOrInstallAppDialog() {
        NotificationAccessChecker checker = NotificationAccessChecker.INSTANCE;
        if (!checker.isOpenOrInstallDone(this) && !checker.needsPermissionDialog(this)) {
            this.mOpenOrInstallAppResult = GDTAdSdk.getGDTAdManger().showOpenOrInstallAppDialog(buttonType -> {
                // Button 1 is logged as "Confirm", 2 as "Cancel", and any other value as its
                // number, for example 3 as "3". Every branch tracks the same event with dialogType
                // added.
                if (buttonType == 1) {
                    EventParams params = new EventParams().put("buttonType", "Confirm");
                    Intrinsics.checkNotNullExpressionValue(params, "build");
                    buildPublicParameter(params);
                    EventTracker.track("showOpenOrInstallAppDialog", params.build());
                    return;
                }
                if (buttonType != 2) {
                    EventParams params = new EventParams().put("buttonType", String.valueOf(buttonType));
                    Intrinsics.checkNotNullExpressionValue(params, "build");
                    buildPublicParameter(params);
                    EventTracker.track("showOpenOrInstallAppDialog", params.build());
                    return;
                }
                EventParams params = new EventParams().put("buttonType", "Cancel");
                Intrinsics.checkNotNullExpressionValue(params, "build");
                buildPublicParameter(params);
                EventTracker.track("showOpenOrInstallAppDialog", params.build());
            });
        }
    }

    @Override
    public int getBindLayout() {
        return R.layout.lbesec_activity_main;
    }

    @Override
    public Class<BaseViewModel> getViewModelClass() {
        return BaseViewModel.class;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    /**
     * Called when the optimize page is selected; showNewGuide checks the same key again before it
     * shows anything.
     */
    public final void checkNewsUserGuide() {
        boolean isFirst = AppSettings.Companion.getBoolean(AppKeys.newsGuideKey(), false);
        if (!isFirst) showNewGuide();
    }

    /**
     * True when the pager shows the ThorHomeFragment page. It throws if initView has not created
     * the adapter yet.
     */
    public final boolean currentIsPhoneManagerTab() {
        int currentItem = getBinding().mainPager.getCurrentItem();
        MainPagerAdapter adapter = this.pagerAdapter;
        if (adapter == null) Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
        return currentItem == adapter.indexOf(getThorHomeFragment());
    }

    /**
     * Does nothing unless the guide is shown. It drops the binding and removes every view in the
     * container, which takes out the overlay that showNewGuide inflated there.
     */
    public final void hideGuide() {
        if (isShowGuide) {
            isShowGuide = false;
            if (guideBinding != null) {
                guideBinding = null;
                getBinding().container.removeAllViews();
            }
        }
    }

    @Override
    public void initView() {
        EventTracker.track("event_home_show");
        ReportKeyEventUtils companion = ReportKeyEventUtils.INSTANCE;
        companion.reportKeyEvent("2", this);
        // This activity is registered as a change listener on the policy preferences.
        PrefsHelper helper = PrefsHelper.get(App.getContext());
        this.policyPreferences = helper.getPreferences();
        SharedPreferences policyPreferences = this.policyPreferences;
        Intrinsics.checkNotNull(policyPreferences);
        policyPreferences.registerOnSharedPreferenceChangeListener(this);

        // The local value is the inverse of the stored flag. A false flag selects the first menu
        // resource and adds the News tab (four pages); a true flag selects the other menu with no
        // News tab (three pages).
        boolean isVerify = !this.isVerify();

        int list = isVerify ? 2131558400 : 2131558401;
        getBinding().menuBar.inflateMenu(list);
        ColorStateList colorStateList = getResources().getColorStateList(2131099826);
        getBinding().menuBar.setItemTextColor(colorStateList);
        NavigationBarView menuBar = getBinding().menuBar;
        // A null tint list makes the bar draw the icons in their own colors.
        menuBar.setItemIconTintList(null);

        getBinding().menuBar.setBackground(null);

        // Pages are added in the order home, optimize, news (optional), me. onPageSelected checks
        // the menu item at the same index, so the menu order has to match this order.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "supportFragmentManager");
        this.pagerAdapter = new MainPagerAdapter(fragmentManager);

        MainPagerAdapter adapter = this.pagerAdapter;
        adapter.addFragment(getThorHomeFragment());

        adapter = this.pagerAdapter;
        if (adapter == null) Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
        adapter.addFragment(getThorOptimizeFragment());

        if (isVerify) {
            adapter = this.pagerAdapter;
            if (adapter == null) Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
            adapter.addFragment(getNewsFragment());
        }

        adapter = this.pagerAdapter;
        if (adapter == null) Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
        adapter.addFragment(getThorMeFragment());

        ViewPager pager = getBinding().mainPager;
        adapter = this.pagerAdapter;
        if (adapter == null) Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
        pager.setAdapter(adapter);

        ViewPager pager2 = getBinding().mainPager;
        adapter = this.pagerAdapter;
        if (adapter == null) Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
        // The offscreen limit equals the page count, so every page stays attached; for example, 4
        // pages give a limit of 4.
        pager2.setOffscreenPageLimit(adapter.getCount());

        // Returning false stops NavigationBarView from marking the item itself. The checked state
        // is set in onPageSelected once the pager moves.
        getBinding().menuBar.setOnNavigationItemSelectedListener(item -> {
            Intrinsics.checkNotNullParameter(this, "this$0");
            Intrinsics.checkNotNullParameter(item, "item");
            // Tabs are locked while the new user guide is shown
            if (!isShowGuide) {
                switch (item.getItemId()) {
                    case R.id.menu_function:
                        ViewPager mainPager = getBinding().mainPager;
                        MainPagerAdapter pagerAdapter = MainActivity.this.pagerAdapter;
                        if (pagerAdapter == null)
                            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
                        Fragment thorOptimizeFragment = getThorOptimizeFragment();
                        int optIndex = pagerAdapter.indexOf(thorOptimizeFragment);
                        // Passing false jumps to the page without a smooth scroll.
                        mainPager.setCurrentItem(optIndex, false);
                        EventTracker.track("event_feature_tab_click");
                        break;
                    case R.id.menu_home:
                        EventTracker.track("event_home_tab_click");
                        ViewPager mainPager2 = getBinding().mainPager;
                        MainPagerAdapter pagerAdapter2 = MainActivity.this.pagerAdapter;
                        if (pagerAdapter2 == null)
                            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
                        Fragment thorHomeFragment = getThorHomeFragment();
                        int homeIndex = pagerAdapter2.indexOf(thorHomeFragment);
                        mainPager2.setCurrentItem(homeIndex, false);
                        break;
                    case R.id.menu_info:
                        EventTracker.track("event_info_tab_click");
                        ViewPager mainPager3 = getBinding().mainPager;
                        MainPagerAdapter pagerAdapter3 = MainActivity.this.pagerAdapter;
                        if (pagerAdapter3 == null)
                            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
                        Fragment newsFragment = getNewsFragment();
                        int newsIndex = pagerAdapter3.indexOf(newsFragment);
                        mainPager3.setCurrentItem(newsIndex, false);
                        break;
                    // Any other item id leads to the me tab.
                    default:
                        ViewPager mainPager4 = getBinding().mainPager;
                        MainPagerAdapter pagerAdapter4 = MainActivity.this.pagerAdapter;
                        if (pagerAdapter4 == null)
                            Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
                        Fragment thorMeFragment = getThorMeFragment();
                        int meIndex = pagerAdapter4.indexOf(thorMeFragment);
                        mainPager4.setCurrentItem(meIndex, false);
                        EventTracker.track("event_me_tab_click");
                        break;
                }
            }
            return false;
        });

        getBinding().mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float val, int posPixels) {
                Intrinsics.stringPlus("onPageScrolled ", position);
            }

            @Override
            public void onPageSelected(int position) {
                // Pages beyond the menu size are ignored and show no ad.
                if (position >= ((LbesecActivityMainBinding) MainActivity.this.getBinding()).menuBar.getMenu().size()) {
                    return;
                }

                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    ((LbesecActivityMainBinding) MainActivity.this.getBinding()).menuBar.getMenu().getItem(position).setChecked(false);
                }

                ((LbesecActivityMainBinding) MainActivity.this.getBinding()).menuBar.getMenu().getItem(position).setChecked(true);

                MainPagerAdapter optPagerAdapter = MainActivity.this.pagerAdapter;
                if (optPagerAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("pagerAdapter");
                    optPagerAdapter = null;
                }
                // Selecting the optimize page triggers the news guide check.
                int optIndex = optPagerAdapter.indexOf(MainActivity.this.getThorOptimizeFragment());
                if (position == optIndex) {
                    MainActivity.this.checkNewsUserGuide();
                }

                // Each accepted page change tries the tab-switch ad.
                MainActivity.this.loadTabSwitchAd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Pending function state is reset before the dialogs run, and the home placement is
        // preloaded for loadHomePopAd.
        restoreFunctionUseState();
        showOpenOrInstallAppDialog();
        AdManager mainCompanion = AdManager.INSTANCE;
        AdPlacement placementCompanion = AdPlacement.INSTANCE;
        mainCompanion.preloadAd(this, placementCompanion.getHomeKey());
    }

    public final void intentToMoreFunc() {
        // Index 1 is ThorOptimizeFragment, because initView adds it second.
        int moreIndex = 1;
        getBinding().mainPager.setCurrentItem(moreIndex);
    }

    /**
     * Requests the home placement ad only while the activity is resumed and the placement is
     * enabled, with a show delay of 0.
     */
    public final void loadHomePopAd() {
        if (isResume) {
            AdManager adManagerCompanion = AdManager.INSTANCE;
            AdPlacement adPlacementCompanion = AdPlacement.INSTANCE;
            boolean enabled = adManagerCompanion.isAdEnabled(adPlacementCompanion.getHomeKey());
            if (enabled) {
                UniAdsManager instance = UniAdsManager.getInstance();
                AdRequest<StandaloneAds> adRequest = instance.createStandaloneLoader(adPlacementCompanion.getHomeKey());
                if (adRequest != null) {
                    if (!adRequest.hasActivity()) adRequest.attachActivity(this);
                    adRequest.setLoadListener(new AdLoadListener<StandaloneAds>() {
                        @Override
                        public void onLoadSuccess(AdResult<StandaloneAds> param) {
                            // A null result or a null ad does nothing.
                            StandaloneAds interstitialAd = param != null ? (StandaloneAds) param.get() : null;

                            // Only shown while the home tab of a live, resumed activity is visible
                            if (interstitialAd != null) {
                                if (isResume && ActivityUtils.isAlive(MainActivity.this)) {
                                    boolean currentIsPhoneManagerTab = MainActivity.this.currentIsPhoneManagerTab();
                                    if (currentIsPhoneManagerTab) {
                                        interstitialAd.registerCallback(new HomePopAdCallback());
                                        interstitialAd.show(MainActivity.this);
                                        return;
                                    }
                                }
                                // Reached when the activity is no longer resumed or alive, or
                                // another tab is shown; the unused ad is recycled.
                                interstitialAd.recycle();
                            }
                        }

                        @Override
                        public void onLoadFailure() {
                        }
                    });
                    adRequest.setShowDelay(0L);
                    adRequest.load();
                }
            }
        }
    }

    /**
     * Fires for stay ads, which register this activity as their callback. The ad is recycled and
     * the reference cleared so the timer requests a new one.
     */
    @Override
    public void onAdDismiss(UniAds ads) {
        if (ads != null) {
            ads.recycle();
        }
        this.userStayAds = null;
    }

    @Override
    public void onAdInteraction(UniAds ads) {
    }

    @Override
    public void onAdShow(UniAds ads) {
    }

    /**
     * Every back press goes through interceptBackPress; super is called only in the exit branch.
     */
    @Override
    public void onBackPressed() {
        interceptBackPress();
    }

    /**
     * An ad still held at destroy time is recycled without being shown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceManager.instance.get().releaseAll();
        if (this.userStayAds != null) {
            this.userStayAds.recycle();
        }
        this.userStayAds = null;
    }

    @Override
    public void onLoadFailure() {
    }

    /**
     * The ad is stored first so that, when the activity is not resumed, onResume can show it
     * later. When resumed, it is shown now and the reference is cleared.
     */
    @Override
    public void onLoadSuccess(AdResult<StandaloneAds> ads) {
        if (ads == null) return;
        StandaloneAds interstitialAd = (StandaloneAds) ads.get();
        userStayAds = interstitialAd;
        if (interstitialAd != null && this.isResume) {
            interstitialAd.registerCallback(this);
            interstitialAd.show(this);
            userStayAds = null;
        }
    }

    /**
     * Clearing the flag stops onLoadSuccess and loadHomePopAd from showing ads while paused.
     */
    @Override
    public void onPause() {
        isResume = false;
        super.onPause();
    }

    /**
     * Neither the request code nor the grant results are checked, so the follow-ups run for any
     * outcome: install dialog, first-in widget, attribution refresh, tracking, auto phone manager
     * and device admin.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showOpenOrInstallAppDialog();
        showFirstInWidget();
        com.lbe.attribute.AttributeUtil.refresh();
        EventTracker.trackPermissionsResult();
        checkAutoPhoneManager();
        enableDeviceAdmin();
    }

    @Override
    public void onResume() {
        // The flag is set before the held ad is shown, and the ad is shown before super.onResume.
        isResume = true;
        // Show an ad that finished loading while the activity was in the background
        UniAds ads = this.userStayAds;
        if (ads != null && !ads.isExpired()) {
            UniAds adsRef = this.userStayAds;
            Intrinsics.checkNotNull(adsRef);
            adsRef.registerCallback(this);
            StandaloneAds interstitialAd = this.userStayAds;
            Intrinsics.checkNotNull(interstitialAd);
            interstitialAd.show(this);
            this.userStayAds = null;
        }

        super.onResume();
        // The widget checks run on every resume.
        checkShowWidget();
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduleUserStayAds(true);
        // Posting defers the permission check until the current message, including the rest of
        // start-up, has finished.
        mHandler.post(permissionRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the stay-ad timer while the activity is not visible.
        scheduleUserStayAds(false);
    }

    public final boolean showCompleteGuide() {
        // Always false; no complete guide is shown.
        return false;
    }

    public final boolean showNewGuide() {
        AppSettings.Companion prefsStore = AppSettings.Companion;
        boolean shown = prefsStore.getBoolean(AppKeys.newsGuideKey(), false);
        if (!shown) {
            EventTracker.track("evnet_guide_show");
            isShowGuide = true;
            // The key is written before inflating, so the guide is shown at most once per stored
            // setting, and this call returns true only when it inflates the guide.
            prefsStore.putBoolean(AppKeys.newsGuideKey(), true);
            // The container is raised above its sibling views so the overlay draws on top.
            getBinding().container.bringToFront();

            LbesecNewUserGuideLayoutBinding binding =
                    DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.lbesec_new_user_guide_layout, getBinding().container, true);
            guideBinding = binding;

            if (binding != null) {
                ImageView ivClose = binding.ivClose;
                if (ivClose != null) {
                    ivClose.setOnClickListener(view -> {
                        Intrinsics.checkNotNullParameter(this, "this$0");
                        hideGuide();
                        EventTracker.track("event_guide_close");
                    });
                }
            }

            // Shared by the image and root clicks. With a network connection it opens the
            // anti-virus screen, otherwise it shows a toast, and in both cases it hides the guide.
            final class GuideClickAction extends Lambda<Unit> implements Function1<View, Unit> {
                GuideClickAction() {
                    super(1);
                }

                @Override
                public Unit invoke(View view) {
                    Intrinsics.checkNotNullParameter(view, "it");
                    EventTracker.track("event_guide_click");
                    NetworkUtils companion = NetworkUtils.INSTANCE;
                    App.Companion companion1 = App.Companion;
                    if (companion.isNetworkAvailable(companion1.getContext())) {
                        AntiVirusActivity.Companion.startAntiVirus(MainActivity.this, "feature", false);
                    } else {
                        Toaster companion2 = Toaster.INSTANCE;
                        companion2.showToastAsync(MainActivity.this, "病毒库检测需要连网，请重试");
                    }
                    hideGuide();
                    return Unit.INSTANCE;
                }
            }

            Function1<View, Unit> guideClickAction = new GuideClickAction();

            if (guideBinding != null) {
                ImageView ivImg = guideBinding.ivImg;
                if (ivImg != null) {
                    ivImg.setOnClickListener(view -> {
                        Intrinsics.checkNotNullParameter(guideClickAction, "$tmp0");
                        guideClickAction.invoke(view);
                    });
                }
            }

            if (guideBinding != null) {
                View it = guideBinding.getRoot();
                if (it != null) {
                    it.setOnClickListener(view -> {
                        Intrinsics.checkNotNullParameter(guideClickAction, "$tmp0");
                        guideClickAction.invoke(view);
                    });
                }
            }

            return true;
        }
        return false;
    }

    /**
     * Does nothing when the activity is no longer alive. Index 0 opens trash clean, 1 opens
     * anti-virus, and any other value does nothing.
     */
    public final void tryUseFunction(int which) {
        boolean hadPermission = ActivityUtils.isAlive(this);
        if (!hadPermission) return;

        EventParams eventParams = new EventParams().put("location", "home");

        switch (which) {
            case 0:
                EventTracker.track("event_trash_clean_click", eventParams.build());
                ObvaLioActivity.launch(this);
                break;
            case 1:
                EventTracker.track("event_antivirus_click", eventParams.build());
                AntiVirusActivity.Companion.startAntiVirus(this, "feature", false);
                break;
        }
    }

    static {
        Companion = new ActivityLauncher(null);
    }

    public static final class ActivityLauncher {
        public ActivityLauncher() {
        }

        public final void start(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets start be called from a context that is not an activity,
            // such as the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        /**
         * Delegates to the no-argument constructor; the static initializer passes null.
         */
        public ActivityLauncher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
