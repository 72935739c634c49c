/*
 * Shows a splash screen, optionally filled with an express ad, and then either opens MainActivity
 * or simply closes. initView first sends users who still need the privacy policy to
 * PrivacyPolicyActivity. Otherwise it reads where the launch came from, logs it, and either starts
 * an ad load or schedules the move to main directly. The ad callbacks and goToMainOnUiThread share
 * mStartDisplayTime to keep the screen up for at least DELAY_GO_MAIN milliseconds, and isResumed
 * with isLazyToMain make the move wait until the activity is in the foreground.
 */
package com.talvitor.server.ctsquick.function.main;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.talvitor.server.ctsquick.databinding.LbesecActivitySplashBinding;
import com.talvitor.server.ctsquick.function.extActivity.PrivacyPolicyActivity;
import com.lbe.uniads.AdListener;
import com.lbe.uniads.AdLoadListener;
import com.lbe.uniads.AdRequest;
import com.lbe.uniads.AdResult;
import com.lbe.uniads.ExpressAd;
import com.lbe.uniads.UniAds;
import com.lbe.uniads.UniAdsManager;
import com.torsavio.library.common.base.BaseActivity;
import com.torsavio.library.function.main.SplashViewModel;

import kotlin.Metadata;

import org.json.JSONObject;

import ads.AdManager;

import z7.PrivacyChecker;

import analytics.EventTracker;

@Metadata
@SuppressLint({"LogNotTimber"})
public final class SplashActivity extends BaseActivity<SplashViewModel, LbesecActivitySplashBinding> implements AdLoadListener<ExpressAd>, AdListener {
    private static final String CONTINUED_TIME = "continued_time";
    private static final String EXTRA_GOTO_MAIN = "EXTRA_GOTO_MAIN";
    private static final String EXTRA_GOTO_MAIN_SOURCE = "GOTO_MAIN_SOURCE";
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    // Minimum time in milliseconds that the splash stays up when goToMainOnUiThread is asked to
    // honour it.
    private final int DELAY_GO_MAIN = 3000;
    private boolean isLazyToMain;
    private boolean isResumed;
    // False means the caller wanted only the splash, so the activity finishes instead of opening
    // MainActivity.
    private boolean isToMain = true;
    private long mStartDisplayTime;
    private String source = "launcher";
    // Main-looper handler, so delayed moves run on the UI thread alongside the lifecycle callbacks
    // that change isResumed.
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * abs keeps the logged duration non-negative even if the clock moved backwards.
         */
        public final void logExit(long j10) {
            EventTracker.track("event_splash_exit", CONTINUED_TIME, String.valueOf(Math.abs(System.currentTimeMillis() - j10)));
        }
    }

    private final void goToMainOnUiThread(boolean z) {
        Intrinsics.stringPlus("goToMainOnUiThread ", Boolean.valueOf(this.isToMain));
        if (this.isToMain) {
            long j10 = 0;
            if (z) {
                // The remaining wait is 3000 minus the time already shown, floored at zero. Shown
                // for 1200 ms gives 1800; shown for 4000 ms gives -1000, which becomes 0.
                long abs = ((long) this.DELAY_GO_MAIN) - Math.abs(System.currentTimeMillis() - this.mStartDisplayTime);
                if (abs >= 0) {
                    j10 = abs;
                }
            }
            this.uiHandler.postDelayed(() -> goToMainOnUiThread$lambda_1(this), j10);
            return;
        }
        finish();
    }

    private static final void goToMainOnUiThread$lambda_1(SplashActivity splashActivity) {
        Intrinsics.checkNotNullParameter(splashActivity, "this$0");
        // If the activity is paused when the delay ends, the move is put off until onResume rather
        // than launched from the background.
        if (splashActivity.isResumed) {
            splashActivity.toMain();
        } else {
            splashActivity.isLazyToMain = true;
        }
    }

    private final void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public int getBindLayout() {
        return 2131493020;
    }

    @Override
    public Class<SplashViewModel> getViewModelClass() {
        return SplashViewModel.class;
    }

    @Override
    public void initView() {
        try {
            if (PrivacyChecker.INSTANCE.shouldShowPolicy(this)) {
                // Set on this path too, so the exit event logged in onDestroy measures from this
                // moment.
                this.mStartDisplayTime = System.currentTimeMillis();
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                finish();
                return;
            }
            String str = EXTRA_GOTO_MAIN;
            Intent intent = getIntent();
            if (intent != null) {
                this.isToMain = intent.getBooleanExtra(str, true);
                String stringExtra = intent.getStringExtra(EXTRA_GOTO_MAIN_SOURCE);
                this.source = stringExtra;
                // A null or empty extra falls back to launcher.
                if (TextUtils.isEmpty(stringExtra)) {
                    this.source = "launcher";
                }
            }
            EventTracker.track("event_splash", new JSONObject().put("goto_main", this.isToMain).put("source", this.source));
            this.mStartDisplayTime = System.currentTimeMillis();
            if (AdManager.INSTANCE.isAdEnabled("splash_express")) {
                AdRequest<ExpressAd> loader = UniAdsManager.getInstance().createExpressLoader("splash_express");
                // A null loader skips ads and goes straight to the timed move.
                if (loader != null) {
                    if (!loader.hasActivity()) {
                        loader.attachActivity(this);
                    }
                    loader.setLoadListener(this);
                    loader.load(10000L);
                    return;
                }
                goToMainOnUiThread(true);
                return;
            }
            goToMainOnUiThread(true);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void onAdDismiss(UniAds uniAd) {
        if (uniAd != null) {
            uniAd.recycle();
        }
        // Passes false because the user has already watched the ad, so no minimum wait is added.
        goToMainOnUiThread(false);
    }

    @Override
    public void onAdInteraction(UniAds uniAd) {
    }

    @Override
    public void onAdShow(UniAds uniAd) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Companion.logExit(this.mStartDisplayTime);
    }

    @Override
    public void onLoadFailure() {
        goToMainOnUiThread(true);
    }

    @Override
    public void onLoadSuccess(AdResult<ExpressAd> adResult) {
        if (adResult != null) {
            UniAds uniAd = (UniAds) adResult.get();
            if (uniAd != null) {
                // Registering the callback lets onAdDismiss close the splash once the shown ad is
                // dismissed.
                uniAd.registerCallback(this);
            }
        }
        View view = null;
        if (adResult != null) {
            ExpressAd adContent = adResult.get();
            if (adContent != null) {
                view = adContent.getAdsView();
            }
        }
        if (view != null) {
            getBinding().splashHolder.removeAllViews();
            // -1 is MATCH_PARENT, so the ad fills the holder; the move to main then waits for
            // onAdDismiss.
            getBinding().splashHolder.addView(view, new ViewGroup.LayoutParams(-1, -1));
        } else {
            goToMainOnUiThread(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
        if (this.isLazyToMain) {
            // Clearing the flag first keeps the deferred move from firing again on a later resume.
            this.isLazyToMain = false;
            toMain();
        }
    }

    // Rethrows any throwable, including checked ones, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
